package com.mivetro.utilities;

/**
 * Told by ActivityFactory whenever an activity of the app resumes.
 */
public interface ActivityResumeListener {
    void resume();
}
