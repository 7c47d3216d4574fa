/*
 * Fills list rows from a cursor of items for several truck inventory workflows, chosen by the type
 * string (PhysicalCount, LoadRequest, TruckTransfer, ReturnToWarehouse, LoadVerification,
 * ReceiveTransfer). bindView first builds an OrderDetail, either from productDb plus
 * truckTransferDb or from truckTransferDb alone. It then sets the image, tags, descriptions and
 * the quantity, weight and status text for that type. Catch weight totals come from summing
 * cartonDb entries filtered by company, item, type and cartId. Both constructors call
 * getPreferences, which sets the formats and flags that bindView reads. newView picks the layout
 * by type, and getView stripes the rows.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CatchWeightInfo;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.util.LoadVerificationCartonDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.TruckTransferDb;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MyLoadVerificationCursorAdapter extends CursorAdapter {
    private static final String LOG_TAG = MyLoadVerificationCursorAdapter.class.getSimpleName();

    /**
     * Two-decimal format for weights; getPreferences sets it to HALF_UP. df1 formats the discount
     * percent with one decimal and keeps DecimalFormat's default HALF_EVEN rounding.
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private DecimalFormat df1 = new DecimalFormat("0.0");
    /**
     * Patterns come from string resources in getPreferences, so these stay null until a
     * constructor has run it.
     */
    private DecimalFormat priceFormat;
    private DecimalFormat qtyFormat;
    /**
     * Stays null with the second constructor, which makes bindView read each row through
     * truckTransferDb.getDetail instead.
     */
    private ProductDb productDb = null;
    private TruckTransferDb truckTransferDb = null;
    private LoadVerificationCartonDb cartonDb = null;
    private String truckLoc = "";
    /**
     * Passed to every cartonDb catch weight query; the first constructor sets it to an empty
     * string.
     */
    private String cartId;
    private LayoutInflater inflater;
    private String imageURL;
    private String confImageURL;
    private String smallImageSuffix;

    /**
     * Comes from the QuickAddRemove resource and is forced off in return mode or when the adapter
     * shows a discrepancy.
     */
    private boolean useQuickAddRemove;

    private boolean displayImage;
    /**
     * Both constructors set this to true, so the plus and minus buttons follow useQuickAddRemove
     * alone.
     */
    private boolean displayQuickOrderSign;
    private boolean neverShowDiscount;
    private String type;
    private boolean inDiscrepancy;
    private MyPreferences myPreferences;
    private boolean foodPrice;

    /**
     * Used when rows come from the product catalog; inDiscrepancy keeps its default false.
     */
    public MyLoadVerificationCursorAdapter(Context context, Cursor c, int flags, ProductDb productDb, TruckTransferDb truckTransferDb, LoadVerificationCartonDb cartonDb, String truckLoc, String type) {
        super(context, c, flags);
        this.truckTransferDb = truckTransferDb;
        this.productDb = productDb;
        this.cartonDb = cartonDb;
        this.truckLoc = truckLoc;
        cartId = "";
        getPreferences(context);

        inflater = LayoutInflater.from(context);
        imageURL = context.getResources().getString(R.string.imageURL);
        confImageURL = context.getResources().getString(R.string.confImageURL);
        smallImageSuffix = context.getResources().getString(R.string.smallImageSuffix);
        // Matches only the exact, case-sensitive text "True", unlike QuickAddRemove and
        // foodPricing, which ignore case.
        displayImage = context.getResources().getString(R.string.displayImage).equals("True");
        displayQuickOrderSign = true;
        this.type = type;
    }

    /**
     * Used when rows are read straight from transfer data, so productDb stays null.
     */
    public MyLoadVerificationCursorAdapter(Context context, Cursor c, int flags, TruckTransferDb truckTransferDb, LoadVerificationCartonDb cartonDb, String truckLoc, boolean inDiscrepancy, String type, String cartId) {
        super(context, c, flags);
        this.truckTransferDb = truckTransferDb;
        this.cartonDb = cartonDb;
        this.truckLoc = truckLoc;
        this.inDiscrepancy = inDiscrepancy;
        this.cartId = cartId;
        getPreferences(context);

        inflater = LayoutInflater.from(context);

        imageURL = context.getResources().getString(R.string.imageURL);
        confImageURL = context.getResources().getString(R.string.confImageURL);
        smallImageSuffix = context.getResources().getString(R.string.smallImageSuffix);
        displayImage = context.getResources().getString(R.string.displayImage).equals("True");
        displayQuickOrderSign = true;
        // Must run after getPreferences, which sets useQuickAddRemove from resources and would
        // otherwise overwrite this override.
        if (this.inDiscrepancy) {
            useQuickAddRemove = false;
        }
        this.type = type;
    }


    /**
     * Every visibility and text is set on each call because CursorAdapter reuses row views, so a
     * value left unset would show data from an earlier row.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        OrderDetail itemDetail = new OrderDetail();

        if (productDb != null) {
            itemDetail.setpBookDesc (cursor.getString(cursor.getColumnIndexOrThrow("priceBookDesc")));

            // A blank price book description marks an item row, and the full item is loaded by its
            // _id for the truck location. A non-blank description keeps only that text, so the row
            // becomes a category header at 218.
            if (itemDetail.getpBookDesc().trim().equals("")) {
                String docId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                Account account = new Account();
                account.setLocation(truckLoc);
                itemDetail = productDb.getItem(account, docId);
            }

            // Load quantities and weights are merged in only for rows that have an item number.
            if (!(itemDetail.getItemNumber().trim().equals(""))) {
                itemDetail = truckTransferDb.getLoadInfo(itemDetail, type);
            }
        }
        else {
            itemDetail = truckTransferDb.getDetail(cursor);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.photo);
        String imageUrl = "";
        // The placeholder goes first so a reused view never keeps an earlier row's photo while
        // loading, or when images are off.
        imageView.setImageResource(R.drawable.no_image1);

        if (displayImage) {
            if (!itemDetail.getItemNumber().equals("")) {
                // An item with a smallImage value such as "x.jpg" loads confImageURL + "x.jpg".
                // Otherwise the URL is imageURL + itemNumber + smallImageSuffix.
                if (!itemDetail.getSmallImage().trim().isEmpty()) {
                    imageUrl = confImageURL + itemDetail.getSmallImage();
                }
                else {
                    imageUrl = imageURL + itemDetail.getItemNumber() + smallImageSuffix;
                }
                ImageLoader.getInstance().displayImage(imageUrl, imageView);
            }
        }

        TextView tvTmp = (TextView) view.findViewById(R.id.customerItem);
        SpannableString spanString;
        // The customer's own item number is preferred; the item number is shown only when it is
        // blank, and the whole text is underlined.
        if (itemDetail.getCustomerItem().trim().equals("")) {
            spanString = new SpannableString(itemDetail.getItemNumber().trim());
        }
        else {
            spanString = new SpannableString(itemDetail.getCustomerItem().trim());
        }
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        tvTmp.setText(spanString);

        tvTmp = (TextView) view.findViewById(R.id.uom);
        TextView tvTmp1 = (TextView) view.findViewById(R.id.slash);
        tvTmp.setText(itemDetail.getUom().trim());

        ImageView promoTagView = (ImageView) view.findViewById(R.id.promoTag);
        // Hidden by default; shown only when the price source contains "Pro/".
        promoTagView.setVisibility(View.GONE);
        String priceSource = itemDetail.getPriceSource();
        if (priceSource != null) {
            if (priceSource.contains("Pro/")) {
                promoTagView.setVisibility(View.VISIBLE);
            } else {
                promoTagView.setVisibility(View.GONE);
            }


        }

        ImageView newItemTagView = (ImageView) view.findViewById(R.id.newItemTag);
        newItemTagView.setVisibility(View.GONE);
        // Both values are parsed as numbers and compared, so the new item tag shows while the
        // expiry is not below today's value. A non-numeric expiry throws NumberFormatException.
        String todayDate = S2kUtility.generateDailySummaryDate();
        if (!itemDetail.getNewItemExp().isEmpty()) {
            if (Double.valueOf(itemDetail.getNewItemExp()) >= Double.valueOf(todayDate)) {
                newItemTagView.setVisibility(View.VISIBLE);
            }
        }

        tvTmp = (TextView) view.findViewById(R.id.packDescription);
        tvTmp.setText(itemDetail.getPkgdesc().trim());

        tvTmp = (TextView) view.findViewById(R.id.desc1);
        tvTmp.setText(itemDetail.getDesc1().trim());

        tvTmp = (TextView) view.findViewById(R.id.desc2);
        tvTmp.setText(itemDetail.getDesc2().trim());

        TextView qtyAvailTextView = (TextView) view.findViewById(R.id.qtyAvail);
        // The default on-hand display; the type branches below may overwrite or clear it.
        qtyAvailTextView.setText(qtyFormat.format(itemDetail.getOnHand()));

        TextView qtyAvailLabelView = (TextView) view.findViewById(R.id.textView1);

        ImageButton plusBtn = (ImageButton) view.findViewById(R.id.plusBtn);
        ImageButton minusBtn = (ImageButton) view.findViewById(R.id.minusBtn);
        TextView tvPurchaseHistory = (TextView) view.findViewById(R.id.purchaseHistoryText);
        // Purchase history, favorites and the catch weight button all start hidden; only the catch
        // weight branches below turn the button back on.
        tvPurchaseHistory.setVisibility(View.GONE);
        ImageButton btnFavorite = (ImageButton) view.findViewById(R.id.favoriteBtn);
        btnFavorite.setVisibility(View.GONE);
        Button catchWeightInfoBtn = (Button) view.findViewById(R.id.catchWeightInfoBtn);
        catchWeightInfoBtn.setVisibility(View.GONE);

        // Plus and minus show only when quick add/remove is on; ReceiveTransfer hides them again
        // further down.
        if (useQuickAddRemove) {
            if (!displayQuickOrderSign) {
                plusBtn.setVisibility(View.GONE);
                minusBtn.setVisibility(View.GONE);
            } else {
                plusBtn.setVisibility(View.VISIBLE);
                minusBtn.setVisibility(View.VISIBLE);
            }
        }
        else {
            plusBtn.setVisibility(View.GONE);
            minusBtn.setVisibility(View.GONE);
        }

        TextView categoryName = (TextView) view.findViewById(R.id.categoryName);
        categoryName.setText(itemDetail.getpBookDesc().trim());

        RelativeLayout detailLayout = (RelativeLayout) view.findViewById(R.id.detail);
        // A row with category text shows only the header and hides the item detail layout; an item
        // row does the reverse.
        if (categoryName.getText().toString().trim().equals("")) {
            categoryName.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
        } else {
            categoryName.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
        }

        tvTmp = (TextView) view.findViewById(R.id.discount);
        if (neverShowDiscount) {
            tvTmp.setVisibility(View.GONE);
        } else {
            // For example, a lineDiscount of 0.125 without a price override shows "12.5% off $"
            // followed by the line price in priceFormat.
            if (itemDetail.getLineDiscount() > 0 && !itemDetail.isOverridePriceFlag()) {
                tvTmp.setVisibility(View.VISIBLE);
                tvTmp.setText(df1.format(itemDetail.getLineDiscount() * 100) + "% off $" + priceFormat.format(itemDetail.getLinePrice()));
            } else {
                tvTmp.setVisibility(View.GONE);
            }
        }

        TextView tvTmp2 = (TextView) view.findViewById(R.id.price);
        TextView tvTmp3 = (TextView) view.findViewById(R.id.ext);
        ImageView verfiedTagView = (ImageView) view.findViewById(R.id.verifiedTag);
        // Hidden by default; the receive branches below show it only when the received quantity
        // meets the loaded one.
        verfiedTagView.setVisibility(View.GONE);

        //Bind data for the view buttons below
        view.setTag(itemDetail);

        // These four types show the cart quantity with a label and leave the ext line empty.
        if (type.trim().equalsIgnoreCase("PhysicalCount") || type.trim().equalsIgnoreCase("LoadRequest") ||
                type.trim().equalsIgnoreCase("TruckTransfer") || type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
            // The label is "Counted " for PhysicalCount, "Requested " for LoadRequest and
            // TruckTransfer, and empty for ReturnToWarehouse.
            String cartQtyLabel = "Counted ";
            if (type.trim().equalsIgnoreCase("LoadRequest") || type.trim().equalsIgnoreCase("TruckTransfer")) {
                cartQtyLabel = "Requested ";
            }
            if (type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
                cartQtyLabel = "";
            }

            // An empty quantity is shown as 0 instead of being parsed, which would throw.
            if (!(itemDetail.getQuantity().trim().isEmpty())) {
                tvTmp2.setText(cartQtyLabel + qtyFormat.format(Double.valueOf(itemDetail.getQuantity())));
            } else {
                tvTmp2.setText(cartQtyLabel + qtyFormat.format(0));
            }
            tvTmp3.setText("");

            // LoadRequest is left out here, so it gets no catch weight summary and keeps the
            // default on-hand text.
            if (type.trim().equalsIgnoreCase("TruckTransfer") || type.trim().equalsIgnoreCase("ReturnToWarehouse") || type.trim().equalsIgnoreCase("PhysicalCount")) {
                // The weight type "C" marks a catch weight item. The query also filters by
                // customer, ship-to, reason code and expiry, so each return line totals only its
                // own entries. For example, entries of 10.25/2 and 5.5/1 show "Captured Weight
                // 15.75 <stdUom>/3 <uom>".
                if (itemDetail.getWeightType().trim().equals("C")) {
                    catchWeightInfoBtn.setVisibility(View.VISIBLE);
                    double weightTotal = 0;
                    double weightQtyTotal = 0;
                    for (CatchWeightInfo catchWeightInfo : cartonDb.getCatchWeightInfoArray(myPreferences.getCompany(), itemDetail.getItemNumber(),
                            type, cartId, itemDetail.getCustomer(), itemDetail.getShipto(), itemDetail.getCreditReasonCode(), itemDetail.getExpiryDate())) {
                        weightTotal += catchWeightInfo.getTotalWeight();
                        weightQtyTotal += catchWeightInfo.getTotalQty();
                    }

                    catchWeightInfoBtn.setVisibility(View.VISIBLE);
                    catchWeightInfoBtn.setText("Captured Weight " + df.format(weightTotal) + " " + itemDetail.getStdUom() + "/" + qtyFormat.format(weightQtyTotal) + " " + itemDetail.getUom());
                } else {
                    catchWeightInfoBtn.setVisibility(View.GONE);
                }

                // A physical count hides the available quantity and its label; the other two types
                // show on-hand as "Qty Avail:".
                if (type.trim().equalsIgnoreCase("PhysicalCount")) {
                    qtyAvailTextView.setText("");
                    qtyAvailLabelView.setText("");
                }
                else {
                    qtyAvailTextView.setText(qtyFormat.format(itemDetail.getOnHand()));
                    qtyAvailLabelView.setText("Qty Avail:");
                }

                // Only the return layout from newView has these views; missing reason or expiry
                // text shows as "???".
                if (type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
                    tvTmp1.setText(" ");
                    TextView returnReasonTextView = (TextView) view.findViewById(R.id.returnReason);
                    TextView accountIdTextView = (TextView) view.findViewById(R.id.accountId);
                    TextView expiryDateTextView = (TextView) view.findViewById(R.id.expiryDate);

                    if (itemDetail.getCreditReasonDesc().trim().isEmpty())
                        returnReasonTextView.setText("???");

                    else
                        returnReasonTextView.setText(itemDetail.getCreditReasonDesc().trim());


                    // For example, customer "100" with ship-to "2" gives "100-2"; an all-blank
                    // account shows "N/A".
                    String acctId = itemDetail.getCustomer();
                    if (!itemDetail.getShipto().trim().isEmpty()) {
                        acctId = acctId + "-" + itemDetail.getShipto();
                    }

                    if (acctId.trim().isEmpty())
                        accountIdTextView.setText("N/A");

                    else
                        accountIdTextView.setText(acctId);

                    if (itemDetail.getExpiryDate().trim().isEmpty())
                        expiryDateTextView.setText("???");

                    else {
                        String dM = "MM/dd/yyyy";
                        String expDate = S2kUtility.convertDateWithFormat(itemDetail.getExpiryDate(), "yyyyMMdd", dM); // change from yyyyMMdd to MM/dd/yyyy
                        expiryDateTextView.setText(expDate);
                    }
                }
            }

        } else if (type.trim().equalsIgnoreCase("LoadVerification") || type.trim().equalsIgnoreCase("ReceiveTransfer")) {
            // Here the catch weight query passes empty customer, ship-to, reason and expiry
            // filters, the same ones getTotalWeight uses.
            if (type.trim().equalsIgnoreCase("LoadVerification")) {
                if (itemDetail.getWeightType().trim().equals("C")) {
                    catchWeightInfoBtn.setVisibility(View.VISIBLE);
                    double weightTotal = 0;
                    double weightQtyTotal = 0;
                    for (CatchWeightInfo catchWeightInfo : cartonDb.getCatchWeightInfoArray(myPreferences.getCompany(), itemDetail.getItemNumber(),
                            type, cartId, "", "", "", "")) {
                        weightTotal += catchWeightInfo.getTotalWeight();
                        weightQtyTotal += catchWeightInfo.getTotalQty();
                    }

                    catchWeightInfoBtn.setVisibility(View.VISIBLE);
                    catchWeightInfoBtn.setText("Captured Weight " + df.format(weightTotal) + " " + itemDetail.getStdUom() + "/" + qtyFormat.format(weightQtyTotal) + " " + itemDetail.getUom());
                } else {
                    catchWeightInfoBtn.setVisibility(View.GONE);
                }

                // The unavailable quantity shows as "UNA" only under food pricing and only when it
                // is above zero; otherwise the line is cleared.
                if (foodPrice && itemDetail.getUnAvailableQty() > 0) {
                    qtyAvailTextView.setText(qtyFormat.format(itemDetail.getUnAvailableQty()) + " " + itemDetail.getUom());
                    qtyAvailLabelView.setText("UNA ");
                }
                else {
                    qtyAvailTextView.setText("");
                    qtyAvailLabelView.setText("");
                }
                tvTmp1.setText(" ");

                // Under food pricing a catch weight item also shows its load weight. For example,
                // a load weight of 12.5 with ordered "4" shows "Load 12.50 <stdUom>/4", with the 4
                // in qtyFormat.
                if (foodPrice && itemDetail.getWeightType().trim().equals("C")) {
                    if(!(itemDetail.getOrderedQuantity().trim().isEmpty())) {
                        tvTmp2.setText("Load " + df.format(itemDetail.getLoadWeight()) + " " + itemDetail.getStdUom() + "/" + qtyFormat.format(Double.valueOf(itemDetail.getOrderedQuantity())));
                    }
                    else {
                        tvTmp2.setText("Load " + df.format(itemDetail.getLoadWeight()) + " " + itemDetail.getStdUom() + "/" + qtyFormat.format(0));
                    }
                } else {
                    if(!(itemDetail.getOrderedQuantity().trim().isEmpty())) {
                        tvTmp2.setText("Load " + qtyFormat.format(Double.valueOf(itemDetail.getOrderedQuantity())));
                    }
                    else {
                        tvTmp2.setText("Load " + qtyFormat.format(0));
                    }
                }

                // In discrepancy mode this runs after the UNA step above and clears it again.
                if (foodPrice && inDiscrepancy) {
                    qtyAvailTextView.setText("");
                    qtyAvailLabelView.setText("");
                }
            }

            // Receiving hides the plus and minus buttons whatever useQuickAddRemove says, and
            // labels the loaded quantity "LoadQty".
            if (type.trim().equalsIgnoreCase("ReceiveTransfer")) {
                plusBtn.setVisibility(View.GONE);
                minusBtn.setVisibility(View.GONE);

                if (!(itemDetail.getOrderedQuantity().trim().isEmpty())) {
                    tvTmp2.setText("LoadQty " + qtyFormat.format(Double.valueOf(itemDetail.getOrderedQuantity())));
                } else {
                    tvTmp2.setText("LoadQty " + qtyFormat.format(0));
                }
            }


            // A blank ordered quantity counts as 0, so any received quantity above zero meets it.
            if (!(itemDetail.getQuantity().trim().isEmpty())) {
                double orderedQty = itemDetail.getOrderedQuantity().trim().isEmpty() ? 0 : Double.valueOf(itemDetail.getOrderedQuantity());
                // A received quantity of zero leaves the ext line blank and the verified tag
                // hidden.
                if (Double.valueOf(itemDetail.getQuantity()) == 0){
                    tvTmp3.setText("");
                }else {
                    tvTmp3.setText("Rcvd " + qtyFormat.format(Double.valueOf(itemDetail.getQuantity())) + " in cart");
                    if (type.trim().equalsIgnoreCase("LoadVerification")) {
                        if (itemDetail.getWeightType().trim().equals("C")) {
                            double cartCatchWeight = getTotalWeight(itemDetail.getItemNumber());
                            // For LoadVerification, the quantity must equal the loaded quantity
                            // exactly. For catch weight items the cart weight must also equal the
                            // load weight. For example, 4 received against 4 loaded, with 12.5
                            // against 12.5, shows the tag. ReceiveTransfer at 403 needs only
                            // received >= loaded.
                            if (((Double.valueOf(itemDetail.getQuantity()) - orderedQty) == 0) &&
                                    ((cartCatchWeight - itemDetail.getLoadWeight()) == 0)) {
                                verfiedTagView.setVisibility(View.VISIBLE);
                            }
                        } else if (((Double.valueOf(itemDetail.getQuantity()) - orderedQty) == 0)) {
                            verfiedTagView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (Double.valueOf(itemDetail.getQuantity()) >= orderedQty)
                            verfiedTagView.setVisibility(View.VISIBLE);
                    }
                }

                // In discrepancy mode this text replaces the "Rcvd" line. For example, 5 loaded
                // and 3 received gives "Missing 2 <uom>". A cart weight of 10.0 against a load of
                // 12.5 then adds " short 2.50 <stdUom>". Equal quantities with a weight gap start
                // the text with " over" or " short".
                if (type.trim().equalsIgnoreCase("LoadVerification") && foodPrice && inDiscrepancy) {
                    double qty = Double.valueOf(itemDetail.getQuantity());
                    double diff = orderedQty - qty;
                    String ext = "";
                    if (diff > 0) {
                        ext = "Missing " + qtyFormat.format(diff) + " " + itemDetail.getUom();
                    }
                    else if (diff < 0) {
                        ext = "Extra " + qtyFormat.format(-1 * diff) + " " + itemDetail.getUom();
                    }

                    if (itemDetail.getWeightType().trim().equalsIgnoreCase("C")) {
                        double totalLoadWeight = itemDetail.getLoadWeight();
                        double totalCartWeight = getTotalWeight(itemDetail.getItemNumber());
                        double weightDiff = totalCartWeight - totalLoadWeight;

                        if (weightDiff > 0 ) {
                            ext += " over " + df.format(weightDiff) + " " + itemDetail.getStdUom();
                        }
                        else if (weightDiff < 0 ) {
                            ext += " short " + df.format(-1 * weightDiff) + " " + itemDetail.getStdUom();
                        }
                    }

                    tvTmp3.setText(ext);
                }
            } else
                tvTmp3.setText("");
        }
    }

    /**
     * Sums the weights of this cart's LoadVerification catch weight entries for one item, with
     * empty customer filters. It gives 0 when the query returns no entries.
     */
    private double getTotalWeight(String itemNo) {
        double totalWeight = 0;
        for (CatchWeightInfo catchWeightInfo : cartonDb.getCatchWeightInfoArray(myPreferences.getCompany(), itemNo,
                "LoadVerification", cartId, "", "", "", "")) {
            totalWeight += catchWeightInfo.getTotalWeight();
        }

        return totalWeight;
    }

    /**
     * Return rows need their own layout for the reason, account and expiry views; every other type
     * uses item_row.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        if (type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
            return inflater.inflate(R.layout.return_warehouse_item_row, viewGroup, false);
        }

        return inflater.inflate(R.layout.item_row, viewGroup, false);

    }

    /**
     * Even positions get a light tint and odd ones white. The color is set on every call because
     * reused views carry the last row's color.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        if ((position % 2) == 0)
        {
            view.setBackgroundColor(Color.rgb(247, 248, 253));
        }
        else
        {
            view.setBackgroundColor(Color.rgb(255, 255, 255));
        }

        return view;
    }

    /**
     * Loads the preferences, number formats and display flags from resources. It must run before
     * any bindView, and both constructors call it first.
     */
    private void getPreferences(Context context) {
        myPreferences = new MyPreferences(context);
        priceFormat = new DecimalFormat(context.getResources().getString(R.string.priceFormat));
        qtyFormat = new DecimalFormat(context.getResources().getString(R.string.qtyFormat));


        // HALF_UP makes 0.125 format as "0.13" in df. qtyFormat and df1 keep the default
        // HALF_EVEN, which gives "0.12" for the same value at two decimals.
        df.setRoundingMode(RoundingMode.HALF_UP);
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        neverShowDiscount = context.getResources().getString(R.string.neverShowDiscountInfo).equals("True");
        useQuickAddRemove = context.getResources().getString(R.string.QuickAddRemove).equalsIgnoreCase("True");
        // Return mode turns off quick add/remove whatever the resource says.
        if (myPreferences.isReturnMode()) {
            useQuickAddRemove = false;
        }
        // The food pricing flag ignores surrounding spaces and case, and it switches on the UNA,
        // load weight and discrepancy displays in bindView.
        foodPrice = context.getResources().getString(R.string.foodPricing).trim().equalsIgnoreCase("true");

    }
}
