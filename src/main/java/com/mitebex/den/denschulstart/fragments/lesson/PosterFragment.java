/*
 * Lesson pager for posters. The TYPE_POSTER constant serves as both the content type and the
 * folder name.
 */
package com.mitebex.den.denschulstart.fragments.lesson;

import com.mitebex.den.denschulstart.classes.Constants;

public class PosterFragment extends BaseLessonPagerFragment {

    @Override
    public String getTypes() {
        return Constants.TYPE_POSTER;
    }

    @Override
    public String getFolder() {
        return Constants.TYPE_POSTER;
    }
}
