package com.brivano.weather.lib.provider;

/**
 * Names a weather provider's class and the class of its code provider.
 */
public interface IProviderType {
    String getProviderClass();

    String getCodeProviderClass();
}
