/*
 * Holds the details of one purchasable item as read-only values: product id, display price and its
 * amount as a long, currency code, subscription and free-trial periods, title, description and the
 * raw JSON text. Callers fill a nested Builder through chained setters and call build(), which
 * hands the builder to the constructor. The built object exposes only getters, so its values
 * cannot change after construction.
 */
package tv.alnera.androidbillingmodule.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SkuDetailData {

    private String productId;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String subscriptionPeriod;
    private String title;
    private String description;
    private String originJSON;
    private String freeTrialPeriod;

    /**
     * Copies each field from the builder at construction time, so later setter calls on the same
     * builder do not alter this object, and one builder can produce several instances; passing a
     * null builder throws a NullPointerException on the first field read.
     */
    public SkuDetailData(@NonNull Builder builder) {
        this.productId = builder.productId;
        this.price = builder.price;
        this.priceAmountMicros = builder.priceAmountMicros;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.subscriptionPeriod = builder.subscriptionPeriod;
        this.title = builder.title;
        this.description = builder.description;
        this.originJSON = builder.originJSON;
        this.freeTrialPeriod = builder.freeTrialPeriod;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns null when setFreeTrialPeriod was never called or was given null; the other String
     * getters can return null in the same way, though only this one is annotated.
     */
    @Nullable
    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    public String getOriginJSON() {
        return originJSON;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns 0 when setPriceAmountMicros was never called, since the builder field is a primitive
     * long with that default.
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Prints every field, including the whole originJSON text; unset String fields appear as the
     * literal word null inside quotes, for example productId='null'.
     */
    @Override
    public String toString() {
        return "SkuDetailData{" +
                "productId='" + productId + '\'' +
                ", price='" + price + '\'' +
                ", priceAmountMicros=" + priceAmountMicros +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                ", subscriptionPeriod='" + subscriptionPeriod + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", originJSON='" + originJSON + '\'' +
                ", freeTrialPeriod='" + freeTrialPeriod + '\'' +
                '}';
    }

    public static class Builder {

        private String productId;
        private String price;
        private long priceAmountMicros;
        private String priceCurrencyCode;
        private String subscriptionPeriod;
        private String title;
        private String description;
        private String originJSON;
        private String freeTrialPeriod;

        /**
         * No field is required: calling build() on a fresh builder yields an object whose strings
         * are all null and whose amount is 0.
         */
        public SkuDetailData build() {
            return new SkuDetailData(this);
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setFreeTrialPeriod(String freeTrialPeriod) {
            this.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        public Builder setOriginJSON(String originJSON) {
            this.originJSON = originJSON;
            return this;
        }

        public Builder setPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setSubscriptionPeriod(String subscriptionPeriod) {
            this.subscriptionPeriod = subscriptionPeriod;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
