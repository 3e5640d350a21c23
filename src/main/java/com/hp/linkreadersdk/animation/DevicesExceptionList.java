/*
 * Holds a fixed list of manufacturer and model pairs. List.contains on EXCEPTIONS works through
 * DeviceName.equals, which compares both strings.
 */
package com.hp.linkreadersdk.animation;

import java.util.Arrays;
import java.util.List;

/**
 * Devices that are treated as exceptions, identified by manufacturer and model.
 */
public class DevicesExceptionList {
    public static class DeviceName {
        String manufacturer;
        String model;

        public DeviceName(String manufacturer, String model) {
            this.manufacturer = manufacturer;
            this.model = model;
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof DeviceName) {
                DeviceName deviceName = (DeviceName) object;
                return deviceName.manufacturer.equals(this.manufacturer) && deviceName.model.equals(this.model);
            }

            return super.equals(object);
        }
    }

    private static final DeviceName[] exceptionsArray = new DeviceName[] {
            new DeviceName("Hewlett-Packard", "HP Slate 10 HD"),
            new DeviceName("Hewlett-Packard", "HP Slate 7 HD")
    };

    /**
     * Arrays.asList gives a fixed-size list backed by exceptionsArray, so add and remove throw.
     */
    public static final List<DeviceName> EXCEPTIONS = Arrays.asList(exceptionsArray);
}
