/*
 * Pairs a numeric view id with a localized name for the client and task screens. It offers the
 * fixed lists of views a user can pick, plus the name of the configured default. Id values match
 * only within one group, since client and task constants both use 0 for the map.
 */
package com.brasarex.library.model

import android.content.Context

import com.brasarex.library.R

class SectionViewType(
    private val id: Long = 0,
    private val sectionViewTypeName: String = "",
) : BrasaRexObject() {

    /**
     * Returns the id given at construction, which for the lists below is one of the section
     * constants widened to Long.
     */
    override fun getCpObjectId(): Long {
        return id
    }

    override fun getName(): String {
        return sectionViewTypeName
    }

    companion object {

        const val CLIENTS_MAP_SECTION = 0
        const val CLIENTS_INFO_SECTION = 1
        const val CLIENTS_DASHBOARD_SECTION = 2
        const val CLIENTS_LIST_SECTION = 3

        const val TASKS_MAP_SECTION = 0
        const val TASKS_FORM_SECTION = 1
        const val TASKS_INFO_SECTION = 2
        const val TASKS_CHARTS_SECTION = 3
        const val TASKS_LIST_SECTION = 4

        /**
         * Card uses CLIENTS_INFO_SECTION (1) and map uses CLIENTS_MAP_SECTION (0); the dashboard
         * and list ids are not offered here.
         */
        fun getClientsSectionViews(context: Context): List<SectionViewType> {
            return listOf(
                SectionViewType(
                    CLIENTS_INFO_SECTION.toLong(), context.getString(R.string.card)
                               ), SectionViewType(
                    CLIENTS_MAP_SECTION.toLong(), context.getString(R.string.map)
                                                 )
                                )
        }

        fun getClientsDefaultViewName(context: Context): String {
            // Only CLIENTS_INFO_SECTION yields the card name; any other stored value, such as 3
            // for CLIENTS_LIST_SECTION, yields the map name.
            return if (ClientConfigurations.getClientsDefaultView(context) == CLIENTS_INFO_SECTION) {
                context.getString(R.string.card)
            } else {
                context.getString(R.string.map)
            }
        }

        // The card view uses id 1 and the map view id 0
        fun getTasksSectionViews(context: Context): List<SectionViewType> {
            // TASKS_FORM_SECTION is also the value getTasksDefaultViewName checks for the card.
            return listOf(
                SectionViewType(
                    TASKS_FORM_SECTION.toLong(), context.getString(R.string.card)
                               ), SectionViewType(
                    TASKS_MAP_SECTION.toLong(), context.getString(R.string.map)
                                                 )
                                )
        }

        fun getTasksDefaultViewName(context: Context): String {
            // Only TASKS_FORM_SECTION gives the card name; any other value gives the map name.
            return if (TaskConfigurations.getTasksDefaultView(context) == TASKS_FORM_SECTION) {
                context.getString(R.string.card)
            } else {
                context.getString(R.string.map)
            }
        }
    }
}
