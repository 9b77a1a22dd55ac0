/*
 * Groups one Lesson with four lists of Tab entries through plain getters and setters. Nothing is
 * created by default, so each getter returns null until its setter runs.
 */
package com.mitebex.den.denschulstart.model;

import java.util.List;

public class LessonTmp {

    /**
     * Each setter stores the reference it is given, so later changes to a passed list show through
     * the getter.
     */
    private Lesson lesson;
    private List<Tab> infoimages;
    private List<Tab> poster;
    private List<Tab> audiotracks;
    private List<Tab> vorlage;

    public Lesson getLesson() {
        return lesson;
    }

    public void setLesson(Lesson lesson) {
        this.lesson = lesson;
    }

    public List<Tab> getInfoimages() {
        return infoimages;
    }

    public void setInfoimages(List<Tab> infoimages) {
        this.infoimages = infoimages;
    }

    public List<Tab> getPoster() {
        return poster;
    }

    public void setPoster(List<Tab> poster) {
        this.poster = poster;
    }

    public List<Tab> getAudiotracks() {
        return audiotracks;
    }

    public void setAudiotracks(List<Tab> audiotracks) {
        this.audiotracks = audiotracks;
    }

    public List<Tab> getVorlage() {
        return vorlage;
    }

    public void setVorlage(List<Tab> vorlage) {
        this.vorlage = vorlage;
    }
}
