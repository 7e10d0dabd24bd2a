package com.belravel.nba.mobile.settings.application;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The settings an app adds to the settings screen, by section. Each setting loads its value when
 * shown and saves it when the user changes it.
 */
public class CustomSettingsManager {

    private static final LinkedHashMap<String, List<CustomSetting>> settings = new LinkedHashMap<>();

    public static void addCustomSetting(String section, CustomSetting setting) {
        List<CustomSetting> sectionSettings = settings.get(section);
        if (sectionSettings == null) {
            sectionSettings = new ArrayList<>();
            settings.put(section, sectionSettings);
        }
        sectionSettings.add(setting);
    }

    /**
     * The settings of a section, in the order they were added.
     */
    public static List<CustomSetting> getCustomSettings(String section) {
        List<CustomSetting> sectionSettings = settings.get(section);
        return sectionSettings == null ? new ArrayList<>() : sectionSettings;
    }

    public abstract static class CustomSetting {

        public enum CustomType {
            ONOFF
        }

        public final String title;
        public final CustomType type;

        protected CustomSetting(String title, CustomType type) {
            this.title = title;
            this.type = type;
        }

        public abstract void loadSetting();

        public abstract void saveSetting();
    }

    public abstract static class CustomBooleanSetting extends CustomSetting {

        protected boolean currentSettingValue;

        public CustomBooleanSetting(String title, CustomType type) {
            super(title, type);
        }

        /**
         * The value as the setting loads it now.
         */
        public boolean getValue() {
            loadSetting();
            return currentSettingValue;
        }

        /**
         * The user's change: saved, then read back, since saving may refuse it.
         */
        public boolean setValue(boolean value) {
            currentSettingValue = value;
            saveSetting();
            return currentSettingValue;
        }
    }
}
