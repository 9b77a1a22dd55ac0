/*
 * Lesson pager for picture cards. The TYPE_IMAGE constant serves as both the content type and the
 * folder name.
 */
package com.mitebex.den.denschulstart.fragments.lesson;

import com.mitebex.den.denschulstart.classes.Constants;

public class BildkartenFragment extends BaseLessonPagerFragment {

    @Override
    public String getTypes() {
        return Constants.TYPE_IMAGE;
    }

    @Override
    public String getFolder() {
        return Constants.TYPE_IMAGE;
    }
}
