/*
 * Constructor accepts a memory and page number but stores neither.
 */
package app.ntag.config;

public final class ConfigSettings {

    public ConfigSettings(ConfigMemory memory, int pageNumber) {
    }

}
