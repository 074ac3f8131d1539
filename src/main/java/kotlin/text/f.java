/*
 * Declares an empty subclass of e with a public no-argument constructor.
 */
package kotlin.text;

class f extends e {
    public f() {}
}
