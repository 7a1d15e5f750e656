/*
 * Stand-in for fr.tvbarthel.lib:blurdialogfragment, which is not served here: a framework
 * DialogFragment, as the library's is. The blur of the screen behind the dialog is a rendering
 * effect and is left out; the dialog itself shows as any DialogFragment does.
 */
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.DialogFragment;

public class BlurDialogFragment extends DialogFragment
{
}
