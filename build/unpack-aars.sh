#!/usr/bin/env bash
# Unpacks every AAR listed (Maven's order) in $1 (a class path) into $2/aars/<groupPath>/<artifactId>/
# and their classes.jar and libs/*.jar into $2/classes, so the module's jar carries every AAR class.
# $2/aars/order.txt lists the unpacked AAR folders in Maven's order (aapt and the R writer read it).
set -euo pipefail
list=$1; out=$2
mkdir -p "$out/aars" "$out/classes"
: > "$out/aars/order.txt"
{ tr ':' '\n' < "$list"; echo; } | while read -r aar; do
  [ -n "$aar" ] || continue
  version_dir=$(dirname "$aar"); artifact_dir=$(dirname "$version_dir")
  artifact=$(basename "$artifact_dir")
  group_dir=$(dirname "$artifact_dir")
  rel=${group_dir#*/repository/}
  dest="$out/aars/$rel/$artifact"
  if [ ! -f "$dest/.done" ] || [ "$aar" -nt "$dest/.done" ]; then
    rm -rf "$dest"; mkdir -p "$dest"
    unzip -q -o "$aar" -d "$dest"
    [ -f "$dest/classes.jar" ] && unzip -q -o "$dest/classes.jar" -d "$out/classes"
    for jar in "$dest"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"; done
    touch "$dest/.done"
  fi
  echo "$dest" >> "$out/aars/order.txt"
done
