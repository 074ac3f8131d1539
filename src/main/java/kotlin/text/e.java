/*
 * Declares an empty subclass that adds only a public no-argument constructor.
 */
package kotlin.text;

class e extends StringsKt__IndentKt {
    public e() {}
}
