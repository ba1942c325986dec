#!/usr/bin/env python3
"""Prepares the app module's sources and resources (run by Maven in generate-sources).

prepare.py <root> <target dir> <exclusion list>
1. Copies src/main/java (less the files on the exclusion list) and every stubs/*/src/main/java into
   <target>/src, the module's source folder.
2. Runs Debian's aapt over src/main/res (first) and each AAR's res (Maven's order), with the assets of
   src/main/assets: <target>/resources.ap_ (what Robolectric reads) and the R classes of the app
   (com.brasarex.girbau, com.brasarex.library) in <target>/generated-sources/r.
3. Writes R2 (a copy of the library's R, for ButterKnife) and a slim R for each AAR package, holding
   the names of that AAR's R.txt with the final ids aapt gave them.
"""
import os, re, shutil, subprocess, sys

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.brasarex.girbau'
LIBRARY_PACKAGE = 'com.brasarex.library'


def copy_sources(root, out, excluded):
    dest = os.path.join(out, 'src')
    if os.path.isdir(dest):
        shutil.rmtree(dest)
    trees = [os.path.join(root, 'src', 'main', 'java')]
    stubs = os.path.join(root, 'stubs')
    if os.path.isdir(stubs):
        trees += sorted(os.path.join(stubs, d, 'src', 'main', 'java') for d in os.listdir(stubs))
    for tree in trees:
        for folder, _, files in os.walk(tree):
            for name in files:
                path = os.path.join(folder, name)
                rel = os.path.relpath(path, tree)
                if tree == trees[0] and rel in excluded:
                    continue
                target = os.path.join(dest, rel)
                os.makedirs(os.path.dirname(target), exist_ok=True)
                shutil.copy2(path, target)


def aar_dirs(root):
    order = os.path.join(root, 'build', 'android-libs', 'target', 'aars', 'order.txt')
    with open(order) as f:
        return [line.strip() for line in f if line.strip()]


def run_aapt(root, out, aars, manifest=None, res=None):
    gen = os.path.join(out, 'generated-sources', 'r')
    symbols = os.path.join(out, 'r-symbols')
    for d in (gen, symbols):
        if os.path.isdir(d):
            shutil.rmtree(d)
        os.makedirs(d)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest or os.path.join(root, 'src', 'main', 'AndroidManifest.xml'), '-I', FRAMEWORK,
           '-J', gen, '-F', os.path.join(out, 'resources.ap_'), '--output-text-symbols', symbols,
           '--min-sdk-version', '21', '--target-sdk-version', '29',
           '--extra-packages', LIBRARY_PACKAGE, '-S', res or os.path.join(root, 'src', 'main', 'res')]
    for aar in aars:
        if os.path.isdir(os.path.join(aar, 'res')):
            cmd += ['-S', os.path.join(aar, 'res')]
    assets = os.path.join(root, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    subprocess.run(cmd, check=True)
    return gen, os.path.join(symbols, 'R.txt')


def write_r2(gen):
    with open(os.path.join(gen, *LIBRARY_PACKAGE.split('.'), 'R.java')) as f:
        text = f.read()
    text = re.sub(r'public final class R \{', 'public final class R2 {', text, count=1)
    with open(os.path.join(gen, *LIBRARY_PACKAGE.split('.'), 'R2.java'), 'w') as f:
        f.write(text)


def read_symbols(path):
    """R.txt lines by (type, name): 'int id foo 0x7f...' or 'int[] styleable Foo { ... }'."""
    symbols = {}
    with open(path) as f:
        for line in f:
            parts = line.split(' ', 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_aar_r_classes(gen, app_symbols, aars):
    by_package = {}
    for aar in aars:
        manifest, rtxt = os.path.join(aar, 'AndroidManifest.xml'), os.path.join(aar, 'R.txt')
        if not (os.path.isfile(manifest) and os.path.isfile(rtxt)):
            continue
        with open(manifest, encoding='utf-8') as f:
            package = re.search(r'package\s*=\s*"([^"]+)"', f.read()).group(1)
        if package in (APP_PACKAGE, LIBRARY_PACKAGE):
            continue
        keys = by_package.setdefault(package, set())
        keys.update(read_symbols(rtxt).keys())
    for package, keys in by_package.items():
        types = {}
        for kind, name in sorted(keys):
            if (kind, name) in app_symbols:
                java_type, value = app_symbols[(kind, name)]
                types.setdefault(kind, []).append('    public static final %s %s = %s;' % (java_type, name, value))
        lines = ['package %s;' % package, '', 'public final class R {']
        for kind in sorted(types):
            lines += ['  public static final class %s {' % kind] + types[kind] + ['  }']
        lines.append('}')
        folder = os.path.join(gen, *package.split('.'))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, 'R.java'), 'w') as f:
            f.write('\n'.join(lines) + '\n')


def main():
    root, out, excluded_list = sys.argv[1:4]
    excluded = set()
    if os.path.isfile(excluded_list):
        with open(excluded_list) as f:
            excluded = {l.strip() for l in f if l.strip() and not l.startswith('#')}
    copy_sources(root, out, excluded)
    aars = aar_dirs(root)
    gen, rtxt = run_aapt(root, out, aars)
    write_r2(gen)
    write_aar_r_classes(gen, read_symbols(rtxt), aars)


if __name__ == '__main__':
    main()
