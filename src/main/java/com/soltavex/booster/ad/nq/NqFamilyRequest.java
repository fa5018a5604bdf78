/*
 * Describes an ad request under the "FM" tag that the NQ family views also use, holding the
 * package names to promote, and reports that it needs no network.
 */
package com.soltavex.booster.ad.nq;

import android.util.Pair;

import app.core.ads.AdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NqFamilyRequest extends AdRequest<Pair<String, String>> {
    public final List<String> packageNames = new ArrayList<>();

    public NqFamilyRequest(String adId, String... packageName) {
        super("FM", adId);
        setAdType(1);
        Collections.addAll(packageNames, packageName);
    }

    public boolean needNetwork() {
        return false;
    }
}
