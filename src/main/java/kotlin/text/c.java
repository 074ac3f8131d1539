package kotlin.text;

interface c {
    int getMask();

    int getValue();
}
