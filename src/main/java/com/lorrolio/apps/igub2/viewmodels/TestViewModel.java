package com.lorrolio.apps.igub2.viewmodels;

import androidx.lifecycle.ViewModel;

import com.lorrolio.apps.igub2.objects.Test;

/**
 * Keeps the Test being taken in TestActivity across configuration changes.
 */
public class TestViewModel extends ViewModel {

    private Test test;

    public void setTest(Test test) {
        this.test = test;
    }

    public Test getTest() {
        return test;
    }
}
