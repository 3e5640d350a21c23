package com.talbemex.dms.imported.camerasettings;

/** One action of a rule, with its parameters. */
public class Actions {
    private String mAction;
    private Parameters mParameters;

    public void setAction(String action) { mAction = action; }
    public void setParameters(Parameters parameters) { mParameters = parameters; }

    Parameters getParameters() { return mParameters; }
}
