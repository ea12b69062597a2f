/*
 * Shows one purchase button per subscription product in a RecyclerView and reports taps to a
 * listener. Prices and product ids come from one of two maps keyed by sku: the billing library's
 * SkuDetails map or the billing module's SkuDetailData map, chosen by which constructor ran. The
 * three private lookups pick the map, onBindViewHolder builds the button text from them, and a tap
 * passes the product id to the PurchaseInterface given through setOnPurchaseInterface.
 */
package alnera.ru.ctv.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;

import java.util.List;
import java.util.Map;

import alnera.ru.ctv.R;
import tv.alnera.androidbillingmodule.service.EnumPaymentService;
import tv.alnera.androidbillingmodule.service.SkuDetailData;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.ViewHolder> {

    private boolean theme = true;
    private Map<String, SkuDetails> skuDetailsMap;
    private Map<String, SkuDetailData> skuDetailDataMap;
    private LayoutInflater layoutInflater;
    private Context context;
    private PurchaseInterface purchaseInterface;
    private List<String> skuList;

    public PurchaseAdapter(Context context, Map<String, SkuDetails> skuDetailsMap, boolean theme, List<String> skuList){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.skuDetailsMap = skuDetailsMap;
        this.theme = theme;
        this.skuList = skuList;
    }

    /**
     * The same list from the billing module's product details (the newer subscription screen); the
     * service and the layout direction do not change the rows.
     */
    public PurchaseAdapter(Context context, Map<String, SkuDetailData> skuDetailDataMap, boolean theme, List<String> skuList,
                           EnumPaymentService enumPaymentService, boolean isRtl) {
        // Delegates with a null SkuDetails map; setting skuDetailDataMap afterwards is what makes
        // every lookup and getItemCount read the SkuDetailData map instead.
        this(context, (Map<String, SkuDetails>) null, theme, skuList);
        this.skuDetailDataMap = skuDetailDataMap;
    }

    /**
     * Each lookup uses skuDetailDataMap whenever it is non-null and skuDetailsMap otherwise, so
     * the sku must be a key of that map, or get returns null and the call on it throws.
     */
    private String price(String sku) {
        return skuDetailDataMap != null ? skuDetailDataMap.get(sku).getPrice() : skuDetailsMap.get(sku).getPrice();
    }

    private String priceCurrencyCode(String sku) {
        return skuDetailDataMap != null ? skuDetailDataMap.get(sku).getPriceCurrencyCode() : skuDetailsMap.get(sku).getPriceCurrencyCode();
    }

    /**
     * The SkuDetails source names its id getSku and the SkuDetailData source getProductId; either
     * gives the id handed to the purchase listener.
     */
    private String productId(String sku) {
        return skuDetailDataMap != null ? skuDetailDataMap.get(sku).getProductId() : skuDetailsMap.get(sku).getSku();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private Button purchaseButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            purchaseButton = itemView.findViewById(R.id.purchaseButton);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.purchase_item, parent, false);

        return new PurchaseAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String priceWithTaxEstimated = "";
        String priceCode;
        String price = price(skuList.get(position));
        String sku = skuList.get(position);
        priceCode = priceCurrencyCode(sku);

        // The suffix names the billing period for three known skus, compared after trimming; any
        // other sku gets no suffix. Example: price "99.00", code "RUB" and sku
        // "sku_three_month_ctvshka" give "99.00 RUB / 3 мес.".
        if(sku.trim().equals("sku_half_year_ctvshka")){
            priceWithTaxEstimated =" / 6 мес.";
        } else if (sku.trim().equals("sku_three_month_ctvshka")){
            priceWithTaxEstimated  =" / 3 мес.";
        } else if (sku.trim().equals("sku_month_ctvshka")) {
            priceWithTaxEstimated  =" / мес.";
        }

        holder.purchaseButton.setText(price + " " + priceCode + priceWithTaxEstimated);

        // The listener keeps the bound position and looks the id up only when tapped; with no
        // PurchaseInterface set, taps do nothing.
        holder.purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(purchaseInterface != null){
                    purchaseInterface.clickOnPurchase(productId(skuList.get(position)));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the active map's size while rows read skuList by position, so skuList
        // needs at least as many entries as that map.
        return skuDetailDataMap != null ? skuDetailDataMap.size() : skuDetailsMap.size();
    }

    /**
     * Returns the product id at a position, from the same map the rows use.
     */
    public String getSku(int position){
        return productId(skuList.get(position));
    }

    public interface PurchaseInterface{
        void clickOnPurchase(String sku);
    }

    public void setOnPurchaseInterface(PurchaseInterface purchaseInterface){
        this.purchaseInterface = purchaseInterface;
    }

}
