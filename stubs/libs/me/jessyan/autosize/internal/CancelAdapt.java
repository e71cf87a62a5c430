// Stand-in for AndroidAutoSize's CancelAdapt (me.jessyan.autosize.internal), which no registry
// serves: marks a screen that keeps the system density.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
