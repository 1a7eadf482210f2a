/*
 * Forwards a click on a row's child view to the adapter's toggleChecked, finding the row's id in
 * the ProductViewHolder tag stored on the view two parents up.
 */
package app.lists.ui;

import android.view.View;

import app.productui.ProductViewHolder;

public final class ItemRowClickListener
  implements View.OnClickListener
{
  public final ShoppingListAdapter listener;
  
  public ItemRowClickListener(ShoppingListAdapter adapter)
  {
    this.listener = adapter;
  }
  
  @Override
  public final void onClick(View view)
  {  
    long elementId = ((ProductViewHolder)((View)view.getParent().getParent()).getTag()).id;
    
    this.listener.toggleChecked(elementId);
  }
}
