package app.imagepicker;

/**
 * launchSource switches on these values; a new constant does nothing there.
 */
public enum PickSource
{
    //Media source types
    CAMERA,GALLERY
}
