/*
 * Holds one promoted app for display; the type field picks the layout, 1 for a detailed card and 2
 * for an image only, and the two predicates test exactly those values, so any other type answers
 * false to both.
 */
package MyClasses;

public class PromotedApp {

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
     * The short form sets no title, description, icon or downloads, leaving them null, as an
     * image-only entry needs none of them.
     */
    public PromotedApp(String id,String coverUrl,String actionBtn,String url,int type,int maxShow,int showAfter){
        this.id=id;
        this.coverUrl=coverUrl;
        this.showAfter=showAfter;
        this.type=type;
        this.actionBtn=actionBtn;
        this.url=url;
        this.maxShow=maxShow;
    }

    public PromotedApp(String title,String id,String description,String url,String coverUrl,String icon,int type,String downloads,String actionBtn,int maxShow,int showAfter){
        this.title=title;
        this.id=id;
        this.showAfter=showAfter;
        this.actionBtn=actionBtn;
        this.description=description;
        this.url=url;
        this.coverUrl=coverUrl;
        this.icon=icon;
        this.type=type;
        this.downloads=downloads;
        this.maxShow=maxShow;
    }
    public boolean  isOneImageType(){
        return type==2;
    }
    public boolean  isDetailledType(){
        return type==1;
    }
}
