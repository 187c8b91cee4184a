/*
 * Picks the gift capture files to show for one relate id: every file when there are six or fewer,
 * otherwise the six newest. When those six lack a fu capture or a matching capture, the newest
 * such file from the older ones is swapped in. The file names come from GiftCaptureUtil and are
 * ordered newest first by the capture time it parses from each name. It is a lazily created
 * singleton with no other state.
 */
package com.bralefen.finish;

import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.gift.GiftCaptureUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WonderfulHourManager {

    /**
     * Upper bound on how many files are returned once more than this many exist.
     */
    public static final int MAX_FILES = 6;
    private static WonderfulHourManager instance;

    private WonderfulHourManager() {

    }

    public static WonderfulHourManager getInstance() {
        if (instance == null) {
            synchronized (WonderfulHourManager.class) {
                if (instance == null) {
                    instance = new WonderfulHourManager();
                }
            }
        }
        return instance;
    }

    /**
     * An empty relate id gives a new empty list; if GiftCaptureUtil returns null, null is
     * returned.
     */
    public List<String> getWonderfulFiles(String relateId) {
        if (TextUtils.isEmpty(relateId)) {
            return new ArrayList<>();
        }
        List<String> files = GiftCaptureUtil.getCaptureFiles(BaseApplication.getContext(), relateId);
        if (files!=null && files.size()>0) {
            Collections.sort(files,new FileTimeComparator());
        }
        // keep the newest MAX_FILES, swapping in a fu capture and a matching capture from the rest if missing
        if (files!=null && files.size()>MAX_FILES) {
            List<String> result=new ArrayList<>();
            boolean hasMatchFu=false;
            boolean hasMatchCapture=false;
            // A name counts as fu first; the else-if means a fu capture is never also counted as a
            // matching capture.
            for (int i=0;i<MAX_FILES;i++) {
                String name=files.get(i);
                result.add(name);
                if (GiftCaptureUtil.isFuCapture(relateId, name)) {
                    hasMatchFu=true;
                }else if(GiftCaptureUtil.isCaptureMatch(relateId, name)){
                    hasMatchCapture=true;
                }
            }
            if (hasMatchFu && hasMatchCapture) {
                return result;
            }
            if (!hasMatchFu) {
                for (int i=MAX_FILES;i<files.size();i++) {
                    String name=files.get(i);
                    if (GiftCaptureUtil.isFuCapture(relateId, name)) {
                        // Example: none of the six newest is fu and the eighth file is, so the
                        // last gift capture among the six is replaced by it.
                        result=replaceWithMatch(relateId, result, name);
                        break;
                    }
                }
            }
            if (!hasMatchCapture) {
                for (int i=MAX_FILES;i<files.size();i++) {
                    String name=files.get(i);
                    if (GiftCaptureUtil.isCaptureMatch(relateId, name)) {
                        result=replaceWithMatch(relateId, result, name);
                        break;
                    }
                }
            }
            return result;
        }
        return files;
    }

    /**
     * Scans from the end and replaces the first gift capture it meets in place, keeping size and
     * order; with no gift capture the list is unchanged.
     */
    private List<String> replaceWithMatch(String relateId,List<String> result,String name) {
        if (result==null) {
            return null;
        }
        for (int i=result.size()-1;i>=0;i--) {
            if (GiftCaptureUtil.isGiftCapture(relateId, result.get(i))) {
                result.remove(i);
                result.add(i,name);
                break;
            }
        }
        return result;
    }
    
    static class FileTimeComparator implements Comparator {
        private FileTimeComparator() {
        }

        public int compare(Object a, Object b) {
            return this.compareFileTime((String) a, (String) b);
        }

        /**
         * Returns 1 when fn1 is older, so sorting puts the newest first; for times 100 and 200 the
         * result is 1 and 200 comes before 100.
         */
        public int compareFileTime(String fn1, String fn2) {
            return GiftCaptureUtil.parseCaptureTime(fn1)<GiftCaptureUtil.parseCaptureTime(fn2)?1:
                GiftCaptureUtil.parseCaptureTime(fn1)>GiftCaptureUtil.parseCaptureTime(fn2)?-1:0;
        }
    }
}
