/*
 * Shared constants for other classes: bundle keys, tag strings, text-size factors, two integer
 * codes, numeric conversion factors and an enum that places dialogs. isMetr and isSystemKeyb are
 * the only non-final members, so they act as process-wide switches that any class can flip.
 */
package brivirio.materials_calc;

//константы для всех фрагментов
public class C {
    public static final String arrayBundleId="ARB";
    public static final String imageBundleId="LY";
    public static final String formulaBundleId="formulaId";
    public static final float fragmentTextSize=0.4f;
    /**
     * Not final, so whichever class last writes this flag decides its value for every reader; it
     * starts as false.
     */
    public static boolean isMetr;
    /**
     * Scale factors passed to MainActivity.setTS by FragmentSpinAdapter: 0.5 sizes row height, 0.4
     * sizes row text.
     */
    public static final float kTextSize4F=0.4f;
    public static final float kTextSize5F=0.5f;
    public static boolean isSystemKeyb=false;

    public static final String TAGDB="MDB";
    public static final String TAGIvID="IVID";

    public static final int DTAVR_PAR=1;
    public static final int DTAVR_UKL=2;
//константы для перевода
    public static final Double InToM=0.0254;
    public static final Double tnMtolbFt=62.427973725314;
    public static final Double inches=25.4;
    public static final Double inch_verte=0.039370078740157;
    public static final Double kgToLb=2.2046223302272;
    public static final Double tnm3_1TOlbft3=62.427973725314;
    public static final Double lbft3_1_TOtnm3=0.01601846;

    public static final Double usTonne=907.18;
    public static final Double funt_ves=0.45359243;
    public static final Double fut_dlina=0.3048;
    public static final Double fut_dlina_obratno=3.2808398950131;

    /**
     * Read by CustomKeyboard.addDialog: TOPLEFT gives START|TOP gravity, TOPRIGHT gives RIGHT|TOP.
     */
    public enum PlaceDialog {TOPLEFT,TOPRIGHT}
}
