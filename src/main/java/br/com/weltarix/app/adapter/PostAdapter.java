/*
 * Binds a list of Post objects to recycled row views for a list screen. getView inflates the row
 * layout only when no recycled view is passed in, keeps its child views in a ViewHolder stored as
 * the view's tag, then fills in the text, image and GIF badge and sets two click handlers. Tapping
 * the image opens DetalheActivity with the post and the hosting activity's title, and tapping
 * share sends the quoted description along with the row image. The context must be an Activity,
 * because inflation, sharing and the title lookup all cast it to one.
 */
package br.com.weltarix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.weltarix.app.R;
import br.com.weltarix.app.activity.DetalheActivity;
import br.com.weltarix.app.model.Post;
import br.com.weltarix.app.util.Util;

import com.squareup.picasso.Picasso;

import java.util.List;

public class PostAdapter extends ArrayAdapter<Post> {

	private List<Post> posts;
	private Context context;
	/**
	 * Scratch fields overwritten on every getView call; they hold only the most recent row, and
	 * the click handlers do not read them.
	 */
	private Post post;
	private int resource;
	private ViewHolder holder;
	private static final String VIA_WELTARIX = "\n\nVia http://www.feedhumor.example\n#WeltaRixFeed";

	private static class ViewHolder {
		TextView txtTituloPost, txtSite, txtNome;
		ImageView imgImagem, imgGif;
		Button btnCompartilhar;
	}

	public PostAdapter(Context context, int resource, List<Post> posts) {
		super(context, resource, posts);
		this.context = context;
		this.posts = posts;
		this.resource = resource;
	}

	@Override
	public Post getItem(int position) {
		// Reads the list passed to the constructor directly; an out-of-range position throws
		// IndexOutOfBoundsException, which getView's catch prints.
		return posts.get(position);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		try {
			// A null view means there is nothing to recycle, so the row is inflated and its
			// children looked up once; otherwise the cached holder is reused.
			if (view == null) {

				LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
				view = layoutInflater.inflate(resource, parent, false);

				holder = new ViewHolder();
				holder.txtTituloPost = (TextView) view.findViewById(R.id.txtTituloPost);
				holder.txtSite = (TextView) view.findViewById(R.id.txtSite);
				holder.txtNome = (TextView) view.findViewById(R.id.txtNome);
				holder.imgImagem = (ImageView) view.findViewById(R.id.imvImagem);
				holder.btnCompartilhar = (Button) view.findViewById(R.id.btnCompartilhar);
				holder.imgGif = (ImageView) view.findViewById(R.id.imageViewGif);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			post = getItem(position);

			// exibindo os atributos do Post
			holder.txtTituloPost.setText(post.getDescricao());
			holder.txtSite.setText(post.getSite());
			holder.txtNome.setText(context.getString(R.string.tFonte));

			Picasso.with(context).load(Util.getUrl(context, post.getCaminho()))
					.placeholder(R.drawable.ic_loading)
					.error(R.drawable.ic_empty).into(holder.imgImagem);

			// verificando se é GIF
			if (Util.isGif(getItem(position).getCaminho())) {
				// The badge must be set or cleared on every bind, because a recycled row may still
				// show the previous post's badge.
				holder.imgGif.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_gif));
			} else {
				holder.imgGif.setImageDrawable(null);
			}

			// click em compartilhar
			final View postImage = view.findViewById(R.id.imvImagem);
			// Handlers are reattached on each bind and capture this call's final position, so a
			// recycled row acts on the post it currently shows.
			holder.btnCompartilhar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.compartilharPost((Activity) context, "\"" + posts.get(position).getDescricao() + "\"" + VIA_WELTARIX, postImage);
				}
			});

			// click no post
			holder.imgImagem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// abrindo na tela individual
					Bundle bundle = new Bundle();
					// These keys match what DetalheActivity reads; the title is a String, which is
					// Serializable, so getString there reads it back.
					bundle.putSerializable("post", getItem(position));
					bundle.putSerializable("nomeSite", ((Activity) context).getTitle().toString());
					context.startActivity(new Intent(context, DetalheActivity.class).putExtras(bundle));

				}
			});

		} catch (Exception e) {
			// Any failure while binding is printed, and the view, possibly only partly bound, is
			// still returned.
			e.printStackTrace();
		}

		return view;
	}

}
