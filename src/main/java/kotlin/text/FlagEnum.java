/*
 * Gives an implementing type two int accessors, a mask and a value.
 */
package kotlin.text;

interface FlagEnum {
    int getMask();

    int getValue();
}
