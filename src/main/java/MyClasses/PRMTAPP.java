package MyClasses;

public class PRMTAPP {

    public String title;
    public String description;
    public String url;
    public String id;
    public String coverUrl;
    public String downloads;
    public String icon;
    public int type;//1 detailed 2 only image
    public String actionBtn;
    public int showAfter=0;
    public int maxShow=0;
    /**
     * This is the image-only form, so title, description, icon and downloads stay null.
     */
    public PRMTAPP(String i,String cover,String btn,String links,int btype,int max,int showA){
        id=i;
        coverUrl=cover;
        showAfter=showA;
        type=btype;
        actionBtn=btn;
        url=links;
        maxShow=max;
    }

    public PRMTAPP(String t,String i,String d,String s,String c,String co,int ty,String down,String btn,int max,int showA){
        title=t;
        id=i;
        showAfter=showA;
        actionBtn=btn;
        description=d;
        url=s;
        coverUrl=c;
        icon=co;
        type=ty;
        downloads=down;
        maxShow=max;
    }
    /**
     * Type 2 is image-only and type 1 is detailed. Any other value matches neither check.
     */
    public boolean  isOneImageType(){
        return type==2;
    }
    public boolean  isDetailledType(){
        return type==1;
    }
}
