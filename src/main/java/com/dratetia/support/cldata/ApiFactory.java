package com.dratetia.support.cldata;

/** The Retrofit service of an @HOST interface (the same as CLData.create). */
public final class ApiFactory {
    private ApiFactory() {
    }

    public static <T> T create(Class<T> api) {
        return CLData.create(api);
    }
}
