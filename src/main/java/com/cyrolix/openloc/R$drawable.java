package com.cyrolix.openloc;

/**
 * Drawable ids for the app. The field is not final, so callers read its current value at runtime.
 */
public abstract class R$drawable {

    /** 应用 Logo 资源 ID */
    public static int app_logo = 2131034113;
}
