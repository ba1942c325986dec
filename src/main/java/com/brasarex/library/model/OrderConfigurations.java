/*
 * Order module configuration type that adds nothing to ModuleConfigurations.
 */
package com.brasarex.library.model;

class OrderConfigurations extends ModuleConfigurations {
    public OrderConfigurations() {
    }
}
