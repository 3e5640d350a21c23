/*
 * Holds a versioned, ETag-tagged list of icons and answers lookups by id through a map built
 * lazily from that list. Ids are trimmed and lower-cased on both sides, so lookups ignore case and
 * surrounding spaces.
 */
package com.hp.linkreadersdk.coins.icon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class IconRepository {

    private Integer version;

    private String etag;

    private List<Icon> icons;

    private HashMap<String, Icon> iconMap;

    public Integer getVersion() {
        return version;
    }

    public void setVersion(final Integer version) {
        this.version = version;
    }

    public Icon getIconById(final String id) {
        return getIconMap().get(normalizeId(id));
    }

    public List<Icon> getIcons() {
        if (icons == null) {
            icons = new ArrayList<>();
        }
        return icons;
    }

    private HashMap<String, Icon> getIconMap() {
        if (iconMap == null) {
            initializeIconMap();
        }
        return iconMap;
    }

    /**
     * The map is built once, on the first lookup. Icons added to the list afterwards are not in
     * it, and when two icons share an id the later one wins.
     */
    private void initializeIconMap() {
        iconMap = new HashMap<>();
        for (final Icon icon : getIcons()) {
            iconMap.put(icon.getId(), icon);
        }
    }

    private static String normalizeId(final String id) {
        return id == null ? null : id.trim().toLowerCase(Locale.ENGLISH);
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(final String etag) {
        this.etag = etag;
    }

    /**
     * A null id is looked up as the null key, which matches an icon whose id is null.
     */
    public boolean hasId(final String id) {
        return getIconMap().containsKey(normalizeId(id));
    }
}
