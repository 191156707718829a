/*
 * Three named navigation modes; this enum itself carries no behaviour.
 */
package com.rallaro.app.generic.enums;

public enum NavigationType {
    ADD,
    REPLACE,
    ADD_TO_BACKSTACK
}
