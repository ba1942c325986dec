/*
 * Holds the settings lists for catalogs, languages and sync modules, parsed from a JSON object by
 * parseSettings. The language methods treat the isSelected flag on each Language as the selection:
 * one method sets the flags by id and the others read the first flagged entry. The sync summary
 * adds up pending item counts across all modules and turns the total into a localized message.
 */
package com.brasarex.library.model;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.BooleanTypeAdapter;
import com.brasarex.library.utils.DoubleTypeAdapter;
import com.brasarex.library.utils.FloatTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LongTypeAdapter;
import com.brasarex.library.utils.StringTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SettingsModel extends BrasaRexObject {
  private List<Catalog> catalogs = new ArrayList<>();
  private List<Language> languages = new ArrayList<>();
  /**
   * Only the sync list needs a key name; catalogs and languages map to the keys "catalogs" and
   * "languages" by Gson's default field naming.
   */
  @SerializedName("synchro_modules")
  private List<SynchroModule> synchroModules = new ArrayList<>();

  /**
   * Returns the first language flagged as selected; when none is flagged it returns a new Language
   * instead of null.
   */
  public Language getSelectedLanguage() {
    Language language = new Language();
    for (Language l : languages) {
      if (l.isSelected()) {
        language = l;
        break;
      }
    }
    return language;
  }

  /**
   * Each language is flagged by comparing ids, so every entry with a matching id becomes selected
   * and all others are cleared. If no id matches, nothing stays selected and getSelectedLanguage
   * falls back to a new Language.
   */
  public void setSelectedLanguage(Language selectedLanguage) {
    for (Language language : languages) {
      language.setSelected(language.getId() == selectedLanguage.getId());
    }
  }

  /**
   * A selected language with id 0 is shown as "-"; any other id shows its language text.
   */
  public String getSelectedLanguageName() {
    String result;
    Language selectedLanguage = getSelectedLanguage();
    if (selectedLanguage.getId() == 0) {
      result = "-";
    } else {
      result = selectedLanguage.getLanguage();
    }
    return result;
  }

  private int getSynchroItemsToSync() {
    int itemsToSync = 0;
    for (SynchroModule synchroModule : synchroModules) {
      itemsToSync += synchroModule.getItemsToSynchro();
    }
    return itemsToSync;
  }

  /**
   * With no pending items the message is the fixed "nothing to sync" text; otherwise it is the
   * total, a space, and the localized suffix. For example, modules with 3 and 4 items give "7 "
   * followed by that text.
   */
  public String getSynchroSummaryMessage(MyActivity activity) {
    StringBuilder message = new StringBuilder();
    int itemsToSynchro = getSynchroItemsToSync();
    if (itemsToSynchro == 0) {
      message.append(activity.getString(R.string.settings_synchro_no_items_to_sync_message));
    } else {
      message.append(itemsToSynchro);
      message.append(" ");
      message.append(activity.getString(R.string.settings_synchro_items_to_sync_message));
    }
    return message.toString();
  }

  public List<Catalog> getCatalogs() {
    return catalogs;
  }

  public void setCatalogs(List<Catalog> catalogs) {
    this.catalogs = catalogs;
  }

  public List<Language> getLanguages() {
    return languages;
  }

  public void setLanguages(List<Language> languages) {
    this.languages = languages;
  }

  public List<SynchroModule> getSynchroModules() {
    return synchroModules;
  }

  public void setSynchroModules(List<SynchroModule> synchroModules) {
    this.synchroModules = synchroModules;
  }

  /**
   * Same first-match rule as the language lookup: the first selected catalog, or a new Catalog
   * when none is selected.
   */
  public Catalog getSelectedCatalog() {
    for(Catalog catalog : catalogs){
      if(catalog.isSelected()){
        return catalog;
      }
    }
    return new Catalog();
  }

  /**
   * Unlike the list parsers, this one validates the input as a JSON object and also registers
   * float adapters, covering boxed and primitive types for every registered class.
   */
  public static SettingsModel parseSettings(String value) {
    String data=value;
    LongTypeAdapter l=new LongTypeAdapter();
    DoubleTypeAdapter d=new DoubleTypeAdapter();
    IntegerTypeAdapter integer=new IntegerTypeAdapter();
    StringTypeAdapter string=new StringTypeAdapter();
    BooleanTypeAdapter bool=new BooleanTypeAdapter();
    FloatTypeAdapter f=new FloatTypeAdapter();
    data= GsonParser.validateJsonString(data, GsonParser.JSON_OBJECT_TYPE);
    Gson myGson = new GsonBuilder().registerTypeAdapter(String.class, string).
        registerTypeAdapter(Integer.class, integer).registerTypeAdapter(int.class, integer).registerTypeAdapter(Double.class, d).
        registerTypeAdapter(double.class, d).registerTypeAdapter(Boolean.class, bool).registerTypeAdapter(boolean.class, bool).
        registerTypeAdapter(long.class,l).registerTypeAdapter(Long.class,l).registerTypeAdapter(float.class,f).registerTypeAdapter(Float.class,f).create();
    return myGson.fromJson(data, SettingsModel.class);
  }
}
