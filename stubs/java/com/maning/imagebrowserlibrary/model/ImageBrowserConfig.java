// Stand-in for MNImageBrowser com.maning.imagebrowserlibrary.model.ImageBrowserConfig (not served
// here): only the option values the app passes.
package com.maning.imagebrowserlibrary.model;

public class ImageBrowserConfig {
    public enum TransformType { Transform_Default }

    public enum IndicatorType { Indicator_Number }

    public enum ScreenOrientationType { Screenorientation_Default }
}
