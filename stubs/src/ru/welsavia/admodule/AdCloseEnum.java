// Stand-in for the player's ad module ru.welsavia.admodule (not served): not the real SDK.
package ru.welsavia.admodule;

/**
 * What happens to a playing ad after its click-through page is opened.
 */
public enum AdCloseEnum {
    CLOSE,
    PAUSE
}
