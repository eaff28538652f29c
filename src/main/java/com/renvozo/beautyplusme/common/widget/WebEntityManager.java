package com.renvozo.beautyplusme.common.widget;

import com.renvozo.beautyplusme.web.WebEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the web requests (a page's call to open the album or camera) while the screen that serves
 * them is open.
 */
public class WebEntityManager {
    private static final WebEntityManager INSTANCE = new WebEntityManager();
    private final List<WebEntity> entities = new ArrayList<>();

    public static WebEntityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(WebEntity entity) {
        entities.add(entity);
    }

    public synchronized void unregister(WebEntity entity) {
        entities.remove(entity);
    }
}
