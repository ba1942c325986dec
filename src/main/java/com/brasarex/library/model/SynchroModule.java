/*
 * Describes one sync module from JSON: its module code, the number of items waiting to sync, and
 * the time of its last sync. Code lookups ignore case. getSynchroModuleName maps the code to a
 * localized menu label, and isQueueSynchroModule tests whether a queued item's type belongs to
 * this module. parseSynchroModules reads a JSON array of modules with the project's type adapters.
 */
package com.brasarex.library.model;

import android.content.Context;

import com.brasarex.library.R;
import com.brasarex.library.utils.BooleanTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LongTypeAdapter;
import com.brasarex.library.utils.StringTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SynchroModule extends BrasaRexObject {
  /**
   * SettingsModel adds this count across all modules to build its sync summary.
   */
  @SerializedName("items_to_synchro")
  private int itemsToSynchro = 0;
  private String module = "";
  /**
   * The JSON key is spelled "last_sincro"; the field keeps the value as a long.
   */
  @SerializedName("last_sincro")
  private long lastSynchro = 0;

  /**
   * Recognizes CLIENTS, TASKS, ORDERS, STOCK and ANALYTICS in any case; any other code, such as
   * DOCS, gives "".
   */
  public String getSynchroModuleName(Context context) {
    String result = "";
    if (module.equalsIgnoreCase("CLIENTS")) {
      result = context.getString(R.string.sliding_menu_clients);
    } else if (module.equalsIgnoreCase("TASKS")) {
      result = context.getString(R.string.sliding_menu_tasks);
    } else if (module.equalsIgnoreCase("ORDERS")) {
      result = context.getString(R.string.sliding_menu_orders);
    } else if (module.equalsIgnoreCase("STOCK")) {
      result = context.getString(R.string.stock);
    } else if (module.equalsIgnoreCase("ANALYTICS")) {
      result = context.getString(R.string.analytics);
    }
    return result;
  }

  public String getModule() {
    return module;
  }

  public void setModule(String module) {
    this.module = module;
  }

  public int getItemsToSynchro() {
    return itemsToSynchro;
  }

  public void setItemsToSynchro(int itemsToSynchro) {
    this.itemsToSynchro = itemsToSynchro;
  }

  public long getLastSynchro() {
    return lastSynchro;
  }

  public void setLastSynchro(long lastSynchro) {
    this.lastSynchro = lastSynchro;
  }

  /**
   * Registers no double or float adapters, since this class has no such fields; the array is
   * validated first, as in the other list parsers.
   */
  public static List<SynchroModule> parseSynchroModules(String value) {
    StringTypeAdapter string = new StringTypeAdapter();
    IntegerTypeAdapter integer = new IntegerTypeAdapter();
    BooleanTypeAdapter bool = new BooleanTypeAdapter();
    LongTypeAdapter l = new LongTypeAdapter();
    String json = GsonParser.validateJsonString(value, GsonParser.JSON_LIST_TYPE_ARRAY);
    Gson myGson = new GsonBuilder().registerTypeAdapter(Boolean.class, bool).
        registerTypeAdapter(boolean.class, bool).registerTypeAdapter(Integer.class, integer).registerTypeAdapter(int.class, integer).
        registerTypeAdapter(String.class, string).registerTypeAdapter(Long.class, l).registerTypeAdapter(long.class, l).create();
    return myGson.fromJson(json, new TypeToken<List<SynchroModule>>() {
    }.getType());
  }

  // Matches this module against the type of a queued item
  public boolean isQueueSynchroModule(QueueResult queueResult) {
    // Because && binds tighter than ||, each module/type pair is tested on its own, and the outer
    // parentheses change nothing. The modules matched here (CLIENTS, TASKS, ANALYTICS, DOCS)
    // differ from those named in getSynchroModuleName: ORDERS and STOCK never match a queued item.
    return (module.equalsIgnoreCase("CLIENTS") && queueResult.getType() == QueueResult.TYPE_CLIENT_ID) ||
        module.equalsIgnoreCase("TASKS") && queueResult.getType() == QueueResult.TYPE_TASK_ID ||
        module.equalsIgnoreCase("ANALYTICS") && queueResult.getType() == QueueResult.TYPE_KPIS_ID ||
        module.equalsIgnoreCase("DOCS") && queueResult.getType() == QueueResult.TYPE_DOCORDER_ID;
  }
}
