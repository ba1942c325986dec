/*
 * Fixed flags for whether the portfolio client and language fields are hidden in the edit, new and
 * list views; every flag is false.
 */
package com.brasarex.library.model;

public class PortfolioConfigurations extends ModuleConfigurations {
    public static final boolean HIDDEN_EDIT_PORTFOLIO_CLIENT = false;
    public static final boolean HIDDEN_EDIT_PORTFOLIO_LANGUAGE = false;

    public static final boolean HIDDEN_NEW_PORTFOLIO_CLIENT = false;
    public static final boolean HIDDEN_NEW_PORTFOLIO_LANGUAGE = false;

    public static final boolean HIDDEN_LIST_PORTFOLIO_LANGUAGE = false;
}
