/*
 * Lesson pager for templates. The TYPE_VORLAGE constant serves as both the content type and the
 * folder name.
 */
package com.mitebex.den.denschulstart.fragments.lesson;

import com.mitebex.den.denschulstart.classes.Constants;

public class VolrageFragment extends BaseLessonPagerFragment {

    @Override
    public String getTypes() {
        return Constants.TYPE_VORLAGE;
    }

    @Override
    public String getFolder() {
        return Constants.TYPE_VORLAGE;
    }
}
