/*
 * Holds three integer resource identifiers, which a static initializer block assigns once.
 */
package resids;

public abstract class ResourceIds {
    public static final int resIdFirst;
    public static final int resIdSecond;
    public static final int resIdThird;

    static {
        resIdFirst = 2130903087;
        resIdSecond = 2130903736;
        resIdThird = 2130904009;
    }
}
