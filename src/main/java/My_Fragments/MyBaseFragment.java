/*
 * Base fragment that records each global-event listener registered through listen and removes them
 * all when its view or the fragment itself is destroyed, calling DbHelper.destroy at both points.
 */
package My_Fragments;

import All_Interfaces.EventHandler;

import Db_Utils.DbHelper;

import MyClasses.Globals;

import BrataVex.Listner;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class MyBaseFragment extends Fragment {

   public List<Listner> listeners = new ArrayList<>();


   public void listen(String eventTag, EventHandler eventHandler) {
      // The returned handle is kept because removal needs it.
      Listner li = Globals.getGlobalEvent().addEventListner(eventTag, eventHandler);
      listeners.add(li);
   }


   @Override
   public void onDestroyView() {
      super.onDestroyView();

      DbHelper.destroy();
      if (listeners!=null) {
         // Draining from index 0 until empty avoids index shifts during removal; onDestroy also
         // nulls the list, so a later onDestroyView is skipped by the null check.
         while (listeners.size() > 0) {
            Globals.getGlobalEvent().removeEventListner(listeners.get(0));
            listeners.remove(0);
         }
      }

   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      DbHelper.destroy();
      if (listeners!=null) {
         while (listeners.size() > 0) {
            Globals.getGlobalEvent().removeEventListner(listeners.get(0));
            listeners.remove(0);
         }
         listeners = null;
      }
   }

}
