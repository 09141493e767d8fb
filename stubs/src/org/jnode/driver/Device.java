// Stands in for JNode's org.jnode.driver.Device (not served): a device holding its APIs by class.
package org.jnode.driver;

import java.util.HashMap;
import java.util.Map;

public class Device {
    private final Map<Class<?>, Object> apis = new HashMap<>();

    public Device(String id) {
    }

    public <T> void registerAPI(Class<T> apiInterface, T api) {
        apis.put(apiInterface, api);
    }

    public <T> T getAPI(Class<T> apiInterface) {
        return apiInterface.cast(apis.get(apiInterface));
    }
}
