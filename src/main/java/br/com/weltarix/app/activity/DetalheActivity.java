/*
 * Shows one post on its own screen with its image, description, site and source name, plus a share
 * button and a banner ad. onCreate styles the action bar, then reads the "post" and "nomeSite"
 * extras that PostAdapter puts in the launching intent, then inflates the layout and binds the
 * views. This order matters because the title and the bindings use fields that the extras step
 * fills. GIF paths are loaded with Ion and other images with Picasso, and the share button sends
 * the quoted description together with the image view.
 */
package br.com.weltarix.app.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.weltarix.app.R;
import br.com.weltarix.app.model.Post;
import br.com.weltarix.app.util.Util;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

public class DetalheActivity extends ActionBarActivity {

	private ActionBar actionBar;
	private Bundle bundle;
	private Post post;
	private ImageView imageView;
	private Button btnCompartilhar;
	private TextView txtTituloPost, txtSite, txtNome;
	private String nomeSite;
	private static final String VIA_WELTARIX = "\n\nVia http://www.feedhumor.example\n#WeltaRixFeed";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before recuperarBundle, which sets the title on the actionBar field assigned
		// here.
		configurarActionBar();

		recuperarBundle();

		// Requires recuperarBundle to have filled post from the "post" extra.
		selecionarTipoLayout(post);
	}

	private void configurarActionBar() {

		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	private void recuperarBundle() {

		try {

			// If either check fails, post and nomeSite stay null and the title is unchanged; any
			// exception, such as a ClassCastException from a value that is not a Post, is printed
			// and otherwise ignored.
			if (getIntent() != null) {

				if (getIntent().getExtras() != null) {

					bundle = getIntent().getExtras();
					post = (Post) bundle.getSerializable("post");
					nomeSite = bundle.getString("nomeSite");

					actionBar.setTitle(nomeSite);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void selecionarTipoLayout(Post post) {

		// Both branches inflate the same layout, so the path's type only chooses the image loader:
		// Ion for GIF paths, Picasso for everything else.
		if (Util.isGif(post.getCaminho())) {
			
			setContentView(R.layout.item_post_customizado_jpg);
			recuperarIdGif(post);
		} else {
			
			setContentView(R.layout.item_post_customizado_jpg);
			recuperarIdJpeg(post);
		}

		// Runs after either branch because it uses btnCompartilhar, which that branch looked up.
		acaoShare(post);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The up arrow closes this screen; with no break, control still reaches the super call
		// below.
		case android.R.id.home: {
			finish();
		}
		}
		return super.onOptionsItemSelected(item);
	}

	private void recuperarIdGif(Post post) {

		txtTituloPost = (TextView) findViewById(R.id.txtTituloPost);
		txtSite = (TextView) findViewById(R.id.txtSite);
		txtNome = (TextView) findViewById(R.id.txtNome);
		btnCompartilhar = (Button) findViewById(R.id.btnCompartilhar);
		imageView = (ImageView) findViewById(R.id.imvImagem);

		// Ion shows ic_loading while the URL built by Util.getUrl downloads, and ic_empty if the
		// load fails.
		Ion.with(imageView).placeholder(R.drawable.ic_loading)
				.error(R.drawable.ic_empty)
				.load(Util.getUrl(this, post.getCaminho()));

		txtTituloPost.setText(post.getDescricao());
		txtNome.setText(nomeSite);
		txtSite.setText(post.getSite());
	}

	private void recuperarIdJpeg(Post post) {

		txtTituloPost = (TextView) findViewById(R.id.txtTituloPost);
		txtSite = (TextView) findViewById(R.id.txtSite);
		txtNome = (TextView) findViewById(R.id.txtNome);
		btnCompartilhar = (Button) findViewById(R.id.btnCompartilhar);
		imageView = (ImageView) findViewById(R.id.imvImagem);

		txtTituloPost.setText(post.getDescricao());
		txtNome.setText(nomeSite);
		txtSite.setText(post.getSite());
		

		// Uses the same placeholder and error drawables as the GIF path; here the text is bound
		// before the image load starts.
		Picasso.with(this)
				.load(Util.getUrl(this, post.getCaminho()))
				.placeholder(R.drawable.ic_loading).error(R.drawable.ic_empty)
				.into(imageView);
	}

	private void acaoShare(final Post post) {
		
		btnCompartilhar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shared text is the description in double quotes followed by VIA_WELTARIX, e.g.
				// "Gato" becomes "\"Gato\"", two newlines, then the Via line.
				Util.compartilharPost(DetalheActivity.this, "\"" + post.getDescricao() + "\"" + VIA_WELTARIX, imageView);
			}
		});
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// A fresh ad request is built and loaded on every resume; the lookup works because
		// onCreate already set a content view that must contain R.id.adView.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
