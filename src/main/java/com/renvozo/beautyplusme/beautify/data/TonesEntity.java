/*
 * A serializable tone preset whose equals and hashCode use only mTonesId, so presets that share an
 * id count as equal in sets and maps.
 */
package com.renvozo.beautyplusme.beautify.data;

import java.io.Serializable;

/**
 * 色调默认值类
 *
 */
public class TonesEntity implements Serializable {
    public int mTonesId;
    public int mTonesColor;
    public int mTonesAlpha;
    public String mTonesStaticsId; // 统计用的id

    @Override
    public boolean equals(Object o) {
        return o instanceof TonesEntity && (o == this || ((TonesEntity) o).mTonesId == this.mTonesId);
    }

    @Override
    public int hashCode() {
        return mTonesId;
    }
}
