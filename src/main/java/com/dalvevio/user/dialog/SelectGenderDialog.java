package com.dalvevio.user.dialog;

/**
 * Gender choice. The profile screen keeps only a listener of this type: gender is not changed
 * there, so no dialog is shown.
 */
public class SelectGenderDialog
{
    public interface onGenderListener
    {
        void onSelectGender(int which);
    }
}
