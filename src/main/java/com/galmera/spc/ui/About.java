/*
 * Shows an about screen. The title joins the app-name and version strings, the body lists a fixed
 * set of products, and an OK button closes the activity. onCreate initialises the database helper
 * and sets the layout. It then builds _products before creating the ListView adapter, because both
 * the adapter and the row-click handler read that list. Tapping a row opens a market search for
 * that product's package. onResume and onPause pass this class's name to HistoryViewStack.
 */
package com.galmera.spc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmera.ad.Product;
import com.galmera.spc.R;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.util.HistoryViewStack;

import java.util.ArrayList;

/**
 * About activity.
 * 
 */
public class About extends Activity {

    /**
     * Filled by initProducts and passed by reference to ProductAdapter, so a row position is also
     * an index into this list.
     */
    private ArrayList<Product> _products = null;

    /**
     * Called while activity starts.
     * <p />
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init DB before UI init.
        SpcDBHelper.init(this);

        // Title bar.
        String title = getString(R.string.app_name) + " " + getString(R.string.version);
        this.setTitle(title);

        // Must come before initListView and initButton, whose findViewById calls would otherwise
        // find no views.
        setContentView(R.layout.about);

        initProducts();

        initListView();

        initButton();

    } // end of onCreate().

    @Override
    public void onResume() {
        // Book keeping to determine if this activity started from outside
        // application.
        HistoryViewStack.isBackFromOtherApp(this, this.getClass().getName());

        super.onResume();
    }

    /**
     * Stores this class name before super.onPause, as the counterpart to the call in onResume.
     */
    @Override
    protected void onPause() {
        // Book keeping to determine if this activity started from outside
        // application.
        HistoryViewStack.setPausedActivityName(this.getClass().getName());

        super.onPause();
    }

    /**
     * Init the OK button.
     */
    private void initButton() {
        // The cast requires the view with id ok in the about layout to be a Button.
        Button okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            /*
             * (non-Javadoc)
             * 
             * @see
             * android.view.View.OnClickListener#onClick(android.view.View)
             */
            public void onClick(View arg0) {
                // Closes this activity, returning to whatever started it.
                About.this.finish();
            }

        });
    }

    /**
     * Init Product ListView.
     */
    private void initListView() {
        ProductAdapter adapter = new ProductAdapter(this, _products);
        ListView productList = (ListView) findViewById(R.id.product_list_view);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            /*
             * (non-Javadoc)
             * 
             * @see
             * android.widget.AdapterView.OnItemClickListener#onItemClick(android
             * .widget.AdapterView, android.view.View, int, long)
             */
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Indexing _products by position works because the adapter shows this same list in
                // the same order, with no header rows.
                String packageName = _products.get(position).getPackageName();
                final Uri uri = Uri.parse("market://search?q=pname:" + packageName);
                final Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }

        });
        productList.setAdapter(adapter);
    }

    /*
     * Init products info.
     */
    private void initProducts() {
        // A new list on each onCreate, so recreating the activity does not duplicate entries.
        _products = new ArrayList<Product>();
        // Each Product takes the context plus resource ids for its logo, title, description and
        // package name.
        Product sqd = new Product(this, R.drawable.logo_sqd, R.string.sqd_title, R.string.sqd_detail,
                R.string.sqd_package);

        Product stl = new Product(this, R.drawable.logo_stl, R.string.list_title, R.string.list_detail,
                R.string.list_package);

        Product ssf = new Product(this, R.drawable.logo_ssf, R.string.ssf_title, R.string.ssf_detail,
                R.string.ssf_package);

        Product scf = new Product(this, R.drawable.logo_scf, R.string.scf_title, R.string.scf_detail,
                R.string.scf_package);

        Product ss = new Product(this, R.drawable.security, R.string.ss_title, R.string.ss_detail, R.string.ss_package);

        // Ad list order
        _products.add(ss);
        // Display order follows the add calls (ss, scf, ssf, sqd, stl), not the order the Product
        // objects were built in.
        _products.add(scf);
        _products.add(ssf);
        _products.add(sqd);
        _products.add(stl);
    }

    /**
     * Non-static inner adapter that draws each Product as a row inflated from about_product_row.
     */
    class ProductAdapter extends BaseAdapter {
        /**
         * The empty initial list is replaced by the constructor argument.
         */
        private ArrayList<Product> _products = new ArrayList<Product>();

        Context _ctx = null;

        public ProductAdapter(Context ctx, ArrayList<Product> products) {
            _products = products;
            _ctx = ctx;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getCount()
         */
        public int getCount() {
            // The count tells the ListView how many rows to request from getView.
            return _products.size();
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getItem(int)
         */
        public Object getItem(int position) {
            // Returns the boxed position, not the Product, so callers must index the list
            // themselves, as the click handler does.
            return position;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position) {
            // The id equals the position, so the id that onItemClick receives matches its position
            // argument.
            return position;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            Product product = _products.get(position);
            LayoutInflater inflater = (LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root drops the layout_* attributes of the row XML's root
            // element.
            RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.about_product_row, null);

            ImageView logo = (ImageView) view.findViewById(R.id.product_logo);
            // Fills the logo, title and description views from the product at this position.
            logo.setImageResource(product.getLogoResId());

            TextView title = (TextView) view.findViewById(R.id.product_title);
            title.setText(product.getName());

            TextView description = (TextView) view.findViewById(R.id.product_description);
            description.setText(product.getDescription());

            return view;
        }

    } // end of class ProductAdapter.

}

// EOF
