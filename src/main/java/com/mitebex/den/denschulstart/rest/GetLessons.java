/*
 * Response body that the lessons and start requests in RetrofitApi map to; it carries the returned
 * lesson list in a settable field.
 */
package com.mitebex.den.denschulstart.rest;

import com.mitebex.den.denschulstart.model.LessonTmp;

import java.util.List;

public class GetLessons extends BaseRest {
    private List<LessonTmp> lessons;

    public List<LessonTmp> getLessons() {
        return lessons;
    }

    public void setLessons(List<LessonTmp> lessons) {
        this.lessons = lessons;
    }
}
