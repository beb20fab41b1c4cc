/*
 * Static helpers that the screens call directly; none of them keeps state between calls. The image
 * helpers work on a post's caminho string, and the connectivity check asks the system
 * ConnectivityManager. compartilharPost renders a view to a PNG file in the cache folder and sends
 * it, with a text, through a chooser.
 */
package br.com.weltarix.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import br.com.weltarix.app.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Helpers shared by the screens: image URLs, connectivity, alerts, toasts and sharing.
 */
public class Util {

	/**
	 * The check is case-insensitive and looks only at the end of the string: "A.GIF" gives true,
	 * "a.gif?x=1" gives false, and null gives false.
	 */
	public static boolean isGif(String caminho) {
		return caminho != null && caminho.toLowerCase().endsWith(".gif");
	}

	/**
	 * Image URL: the image base URL followed by the post's caminho.
	 */
	public static String getUrl(Context context, String caminho) {
		// No separator is added between the base and caminho, and a null caminho makes concat
		// throw NullPointerException.
		return context.getString(R.string.urlImagem).concat(caminho);
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the result is null, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static void exibirAlerta(Activity activity, String titulo, String mensagem, int icone) {
		// The null listener means OK only dismisses the dialog.
		new AlertDialog.Builder(activity).setTitle(titulo).setMessage(mensagem).setIcon(icone)
				.setPositiveButton("OK", null).show();
	}

	public static void exibirToast(Context context, String texto) {
		Toast.makeText(context, texto, Toast.LENGTH_LONG).show();
	}

	/**
	 * Opens a chooser that sends the text and the image that the view shows, saved to the cache
	 * folder and handed on through the FileProvider.
	 */
	public static void compartilharPost(Activity activity, String texto, View view) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_TEXT, texto);
		try {
			// The bitmap takes the view's laid-out size; a view that has not been measured has
			// width 0, createBitmap then throws, and the catch below shares only the text.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			// Each share uses the same file name, so it overwrites the previous image.
			File arquivo = new File(activity.getCacheDir(), "compartilhar.png");
			try (FileOutputStream saida = new FileOutputStream(arquivo)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
			}
			// The authority is the package name plus ".arquivos" and has to match the app's
			// FileProvider declaration. The read grant lets the receiving app open the content
			// URI.
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".arquivos", arquivo))
					.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} catch (Exception e) {
			// Without the image the text is still shared.
			e.printStackTrace();
		}
		activity.startActivity(Intent.createChooser(intent, "Compartilhar"));
	}
}
