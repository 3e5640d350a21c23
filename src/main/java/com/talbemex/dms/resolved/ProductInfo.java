/*
 * Parses a product-details JSON object into optional fields and a list of quantities. Each field
 * is read on its own, so a missing or mistyped key leaves only that field at its default. Only a
 * null object makes construction fail, with ResolveException.
 */
package com.talbemex.dms.resolved;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo {

    /**
     * Inner, non-static class, so each instance belongs to an enclosing ProductInfo. Both keys are
     * required, and a missing one throws from the constructor.
     */
    public class Quantity {
        public String value;
        public String unit;

        Quantity(JSONObject jsonObject) throws JSONException {
            this.value = jsonObject.getString("Value");
            this.unit = jsonObject.getString("Unit");
        }
    }

    private boolean certified = false;
    private String brand;
    private String brandOwner;
    private String productName;
    private String subBrand;
    private String description;
    private String color;
    private String flavor;
    private String scent;
    private String size;
    private String imageUrl;
    
    private final List<Quantity> quantities = new ArrayList<>();

    ProductInfo(JSONObject payoff) throws ResolveException {
        if (payoff != null)
        {
            try {
                // A missing or non-boolean IsCertified leaves certified false.
                this.certified = payoff.getBoolean("IsCertified");
            } catch (JSONException e) {
                // Doesn't exist, default to uncertified
            }
            
            this.brand = readString(payoff, "Brand");
            this.brandOwner = readString(payoff, "BrandOwner");
            this.productName = readString(payoff, "ProductName");
            this.subBrand = readString(payoff, "SubBrand");
            this.description = readString(payoff, "Description");
            this.color = readString(payoff, "Color");
            this.flavor = readString(payoff, "Flavor");
            this.scent = readString(payoff, "Scent");
            this.size = readString(payoff, "Size");
            this.imageUrl = readString(payoff, "ImageUrl");
            
            try {
                // Without a Quantities array the list stays empty.
                JSONArray quantitiesJson = payoff.getJSONArray("Quantities");

                for (int i=0; i<quantitiesJson.length(); i++) {
                    // An entry that is not an object or lacks Value or Unit is skipped; for
                    // example, three entries where the second has no Unit give two quantities.
                    Quantity quantity = null;
                    try {
                        quantity = new Quantity(quantitiesJson.getJSONObject(i));
                    } catch (JSONException e) {
                        // didn't parse the quantity
                    }

                    if (quantity != null) {
                        quantities.add(quantity);
                    }
                }
            } catch (JSONException e) {
                // Doesn't have quantities
            }
        }
        else
        {
            throw new ResolveException("Error parsing product data");
        }
    }

    /**
     * Returns null instead of throwing when the key is absent, so the constructor can assign each
     * field in turn.
     */
    private String readString(JSONObject payoff, String key) {
        String result = null;
        try {
            result = payoff.getString(key);
        } catch (JSONException e) {
            // Doesn't exist, leave as null
        }
        return result;
    }
    
}
