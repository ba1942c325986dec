/*
 * Shared base for the portfolio screens, built on CatalogActivity. It selects the "PORTFOLIO"
 * module configuration, confirms a save with a toast followed by a sync script, and defines the
 * intent extra keys that Portfolios reads. Its static readers each take one key from the
 * "portfolios_settings" preferences, which is expected to hold a JSON array of numeric strings,
 * and map it to families, sections or ids. A missing key falls back to "[]" and gives an empty
 * list. In every reader except getPortfolioMainRelatedTypes, any failure discards partial results
 * and returns an empty list.
 */
package com.brasarex.library.activities.portfolios

import android.content.Context
import android.widget.Toast

import com.brasarex.library.R
import com.brasarex.library.activities.catalog.CatalogActivity
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Configurations
import com.brasarex.library.model.ModuleConfigurations
import com.brasarex.library.model.Portfolio
import com.brasarex.library.model.PortfolioFamily
import com.brasarex.library.model.ProductSection
import com.brasarex.library.utils.LogCp

import java.util.ArrayList

import org.json.JSONArray

open class PortfoliosActivity : CatalogActivity() {

    override fun initModuleConfigurations(): ModuleConfigurations {
        return Configurations.newInstance(this, "PORTFOLIO")
    }

    /**
     * A null result does nothing; otherwise the toast is shown and then the sync script is sent to
     * the server.
     */
    open fun portfolioSaved(result: Portfolio?) {
        if (result != null) {
            Toast.makeText(this, R.string.portfolio_saved, Toast.LENGTH_LONG).show()
            performToServer("webservice.sincro.toServer(true, false);", false)
        }
    }

    companion object {

        private const val LOG_TAG = "PortfoliosActivity"

        /**
         * Portfolios reads the mode and task extras in onCreate and the portfolio extra in
         * onActivityResult.
         */
        const val INTENT_EXTRA_PORTFOLIO_FAMILY = "intentExtraPortfolioFamily"
        const val INTENT_EXTRA_PORTFOLIO = "intentExtraPortfolio"
        const val INTENT_EXTRA_PORTFOLIOS_FILTER = "portfoliosFilter"
        const val INTENT_EXTRA_PORTFOLIO_MODE_TYPE = "modeType"
        const val INTENT_EXTRA_PORTFOLIO_TASK = "portfolioTask"

        /**
         * Unlike the readers below, it has no try block: malformed JSON throws a JSONException to
         * the caller, and the array is returned unparsed.
         */
        fun getPortfolioMainRelatedTypes(context: Context) : JSONArray {
            val prefs = context.getSharedPreferences("portfolios_settings", Context.MODE_PRIVATE)
            return JSONArray(prefs.getString("portfolio_main_related_types", "[]"))
        }
        /**
         * Example: a stored value of ["12","7"] gives families 12 and 7, each built with second
         * argument 0.
         */
        fun getPortfolioDefaultFamilies(context: Context) : List<PortfolioFamily> {
            val portfolioDefaultFamilies = ArrayList<PortfolioFamily>()
            val prefs = context.getSharedPreferences("portfolios_settings", Context.MODE_PRIVATE)
            val portfolio_default_families: String? = prefs.getString("portfolio_default_families", "[]")
            try {
                val jsonArray = JSONArray(portfolio_default_families)
                val length = jsonArray.length()
                for (i in 0 until length) {
                    // Each element must be a JSON string; for ["12", 7] the cast fails on 7, and
                    // the whole call returns an empty list even though 12 was already parsed.
                    val cpObjectId = Integer.parseInt(jsonArray.get(i) as String)
                    portfolioDefaultFamilies.add(PortfolioFamily(cpObjectId, 0))
                }
            } catch (e: Exception) {
                LogCp.e(LOG_TAG, "getPortfolioDefaultFamilies error", e)
                // A new empty list is returned, so callers never receive a partly filled list.
                return ArrayList<PortfolioFamily>()
            }

            return portfolioDefaultFamilies
        }

        /**
         * Same pattern as the default families, but each family is built with second argument 1.
         * With length 0, the range 0..-1 is empty, so "[]" gives an empty list.
         */
        fun getPortfolioMainFamilies(context: MyActivity) : List<PortfolioFamily> {
            val portfolioMainFamilies = ArrayList<PortfolioFamily>()
            val prefs = context.getSharedPreferences("portfolios_settings", Context.MODE_PRIVATE)
            val portfolio_main_families: String? = prefs.getString("portfolio_main_families", "[]")
            try {
                val jsonArray = JSONArray(portfolio_main_families)
                val length = jsonArray.length()
                for (i in 0..length - 1) {
                    val cpObjectId = Integer.parseInt(jsonArray.get(i) as String)
                    portfolioMainFamilies.add(PortfolioFamily(cpObjectId, 1))
                }
            } catch (e: Exception) {
                LogCp.e(LOG_TAG, "getPortfolioMainFamilies error", e)
                return ArrayList<PortfolioFamily>()
            }
            return portfolioMainFamilies
        }

        /**
         * Elements are parsed as Long, so a string such as "9999999999", which overflows parseInt,
         * still succeeds here.
         */
        fun getPortfolioRelatedRelatedTypes(context: MyActivity): List<Long> {
            val list = ArrayList<Long>()
            val prefs = context.getSharedPreferences("portfolios_settings", Context.MODE_PRIVATE)
            val portfolio_related_types: String? = prefs.getString("portfolio_related_related_types", "[]")
            try {
                val jsonArray = JSONArray(portfolio_related_types)
                val length = jsonArray.length()
                for (i in 0..length - 1) {
                    val cpObjectId = java.lang.Long.parseLong(jsonArray.get(i) as String)
                    list.add(cpObjectId)
                }
            } catch (e: Exception) {
                LogCp.e(LOG_TAG, "getPortfolioRelatedRelatedTypes error", e)
                return ArrayList<Long>()
            }
            return list
        }

        /**
         * Same parsing as getPortfolioRelatedRelatedTypes, reading the
         * "portfolio_related_related_types_ungrouped" key.
         */
        fun getPortfolioRelatedRelatedUngrouped(context: MyActivity): List<Long> {
            val list = ArrayList<Long>()
            val prefs = context.getSharedPreferences("portfolios_settings", Context.MODE_PRIVATE)
            val portfolio_related_types: String? = prefs.getString("portfolio_related_related_types_ungrouped", "[]")
            try {
                val jsonArray = JSONArray(portfolio_related_types)
                val length = jsonArray.length()
                for (i in 0..length - 1) {
                    val cpObjectId = java.lang.Long.parseLong(jsonArray.get(i) as String)
                    list.add(cpObjectId)
                }
            } catch (e: Exception) {
                LogCp.e(LOG_TAG, "getPortfolioRelatedRelatedUngrouped error", e)
                return ArrayList<Long>()
            }
            return list
        }

        /**
         * Same parsing again, reading the "portfolio_related_related_hidden_switch" key.
         */
        fun getPortfolioRelatedRelatedHiddenSwitch(context: MyActivity): List<Long> {
            val list = ArrayList<Long>()
            val prefs = context.getSharedPreferences("portfolios_settings", Context.MODE_PRIVATE)
            val portfolio_related_types: String? = prefs.getString("portfolio_related_related_hidden_switch", "[]")
            try {
                val jsonArray = JSONArray(portfolio_related_types)
                val length = jsonArray.length()
                for (i in 0..length - 1) {
                    val cpObjectId = java.lang.Long.parseLong(jsonArray.get(i) as String)
                    list.add(cpObjectId)
                }
            } catch (e: Exception) {
                LogCp.e(LOG_TAG, "getPortfolioRelatedRelatedHiddenSwitch error", e)
                return ArrayList<Long>()
            }
            return list
        }

        /**
         * Reads the "portfolio_initial_families" key and builds each family with second argument
         * 3.
         */
        fun getCorporatedFamilies(context: MyActivity) : List<PortfolioFamily> {
            val portfolioMainFamilies = ArrayList<PortfolioFamily>()
            val prefs = context.getSharedPreferences("portfolios_settings", Context.MODE_PRIVATE)
            val portfolio_main_families: String? = prefs.getString("portfolio_initial_families", "[]")
            try {
                val jsonArray = JSONArray(portfolio_main_families)
                val length = jsonArray.length()
                for (i in 0..length - 1) {
                    val cpObjectId = Integer.parseInt(jsonArray.get(i) as String)
                    portfolioMainFamilies.add(PortfolioFamily(cpObjectId, 3))
                }
            } catch (e: Exception) {
                LogCp.e(LOG_TAG, "getPortfolioMainFamilies error", e)
                return ArrayList<PortfolioFamily>()
            }
            return portfolioMainFamilies
        }

        /**
         * Builds one ProductSection per id in the "portfolio_excluded_sections" key; for example,
         * ["5"] gives a single section with id 5.
         */
        fun getPortfolioAdditionalSections(context: MyActivity) : List<ProductSection> {
            val portfolioMainFamilies = ArrayList<ProductSection>()
            val prefs = context.getSharedPreferences("portfolios_settings", Context.MODE_PRIVATE)
            val portfolio_excluded_sections: String? = prefs.getString("portfolio_excluded_sections", "[]")
            try {
                val jsonArray = JSONArray(portfolio_excluded_sections)
                val length = jsonArray.length()
                for (i in 0..length - 1) {
                    val cpObjectId = Integer.parseInt(jsonArray.get(i) as String)
                    portfolioMainFamilies.add(ProductSection(cpObjectId))
                }
            } catch (e: Exception) {
                LogCp.e(LOG_TAG, "getPortfolioAdditionalSections error", e)
                return ArrayList<ProductSection>()
            }
            return portfolioMainFamilies
        }
    }
}
