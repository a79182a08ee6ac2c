package com.jalvidor.collection.API;

import android.widget.ImageView;

import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.Util.ImageFetcher;

import java.util.HashMap;

/**
 * In-memory product store keyed by product ID, shared through a single instance. The HashMap has
 * no locking.
 */
public class CacheProduct {

    private static final String TAG = "CacheProduct";

    private static CacheProduct ourInstance = new CacheProduct();

    private HashMap<String, Product> allProducts = new HashMap<>();

    public static CacheProduct getInstance() {
        return ourInstance;
    }

    private CacheProduct() {
    }

    /**
     * Gets a product using its ID
     * @param productId
     * @return
     */
    public Product getProduct(String productId){
        if (allProducts.containsKey(productId)){
            return allProducts.get(productId);
        } else {
            return null;
        }
    }

    /**
     * Adds an product to cache
     * @param productToAdd
     * @param forceUpdate
     * @return
     */
    public Boolean addProduct(Product productToAdd, Boolean forceUpdate){
        // Cas ou on ajoute à la main un product
        if (!allProducts.containsKey(productToAdd.getProductId())) {
            // A new ID stores the given object itself, and later forced updates change that same
            // object.
            allProducts.put(productToAdd.getProductId(), productToAdd);
        } else { // Cas ou c'est la mise a jour du cache product
            // forceUpdate is unboxed only when the ID already exists, and a null there throws
            // NullPointerException. Without forcing, the cached product is left as it is.
            if (forceUpdate){
                Product existingProduct = allProducts.get(productToAdd.getProductId());
                // Cached images are evicted before the URLs are overwritten, because eviction
                // looks them up by the old URLs.
                removeImagesForProduct(existingProduct); // On force la supression des images en cache

                // Fields are copied into the existing instance, so objects that already hold it
                // see the new values.
                existingProduct.setProductDefaultColorID(productToAdd.getProductDefaultColorID());
                existingProduct.setProductDefaultSizeID(productToAdd.getProductDefaultSizeID());
                existingProduct.setProductTechCode(productToAdd.getProductTechCode());
                existingProduct.setProductDesignCode(productToAdd.getProductDesignCode());
                existingProduct.setProductCategoryName(productToAdd.getProductCategoryName());
                existingProduct.setProductDescription(productToAdd.getProductDescription());
                existingProduct.setProductVersionNumber(productToAdd.getProductVersionNumber());
                existingProduct.setProductVersionDescription(productToAdd.getProductVersionDescription());
                existingProduct.setProductUrlThumbnail(productToAdd.getProductUrlThumbnail());
                existingProduct.setProductUrlDockets(productToAdd.getProductUrlDockets());
                existingProduct.setProductUrlGO(productToAdd.getProductUrlGO());
            }
        }
        // Returns true whether the product was added, updated or left unchanged.
        return true;
    }

    /**
     * Removes an Product using its id
     * @param productId
     * @return
     */
    public Boolean removeProduct(String productId){
        if (allProducts.containsKey(productId)){
            // Only the map entry is removed. The product's images stay in the image cache.
            allProducts.remove(productId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes all images associated to an Product
     * @param product
     */
    public void removeImagesForProduct(Product product){
        if (product != null){
            removeImage(product.getProductUrlThumbnail());
            removeImage(product.getProductUrlFullImage());
        }
    }

    /**
     * Remove an image using it's url
     * @param imageName
     */
    private void removeImage(String imageName){
        if (imageName != null){
            CacheGlobal.getInstance().getImageCache().removeBitmapFromMemCache(imageName);
        }
    }

    /**
     * Removes all products from cache
     */
    public Boolean removeAllProducts(){
        allProducts.clear();
        // Returns true once the map is cleared.
        return allProducts.size() == 0;
    }

    /**
     *  Clears memory cache
     */
    public void clearCache(){
        // Only thumbnails are evicted, and the products stay in the map.
        for (Product product: allProducts.values()){
            CacheGlobal.getInstance().getImageCache().removeBitmapFromMemCache(product.getProductUrlThumbnail());
        }
    }

    /**
     * Loads an image thumbnail in an image view. Manages cache
     * @param urlProductImage
     * @param imageView
     */
    public void loadThumbnailInImageView(String urlProductImage, ImageView imageView, ImageFetcher imageFetcher){
        if (imageFetcher != null){
            imageFetcher.loadImage(urlProductImage, imageView);
        }
    }

    /**
     * Loads an image thumbnail in an image view for a given product object. Manages cache
     * @param product
     * @param imageView
     */
    public void loadThumbnailInImageView(Product product, ImageView imageView, ImageFetcher imageFetcher){
        if (imageFetcher != null){
            imageFetcher.loadImage(product.getProductUrlThumbnail(), imageView);
        }
    }

    /**
     * Loads a full image in an image view for a given product object. Manages cache
     * @param product
     * @param imageView
     */
    public void loadFullImageInImageView(Product product, ImageView imageView, ImageFetcher imageFetcher){
        if (imageFetcher != null){
            // TODO
            // Faire la méthode pour charger la grande image
            imageFetcher.loadImage(product.getProductUrlThumbnail(), imageView);
        }
    }

    public int getNumberOfProducts(){
        return allProducts.size();
    }
}
