// Stand-in for the Android support library (android.support.v4), built on the framework classes.
package android.support.v4.view;

/** OnPageChangeListener (obfuscated name): a(pos) then b(pos) on each page change. */
public interface cv {
    void a(int position);
    void b(int position);
    void a(int position, float offset);
}
