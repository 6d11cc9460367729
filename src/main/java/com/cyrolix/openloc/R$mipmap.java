/*
 * Holds two mutable static integer identifiers for the standard and round launcher icons.
 */
package com.cyrolix.openloc;

public abstract class R$mipmap {

    /** 启动器图标 */
    public static int ic_launcher = 2131296256;

    /** 圆形启动器图标 */
    public static int ic_launcher_round = 2131296258;
}
