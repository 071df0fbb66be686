package MyUtils;

public class Utime {



   /**
    * Formats as mm:ss and drops leftover milliseconds, e.g. 125999 ms becomes 125 s, shown as
    * "02:05". Minutes are not capped, so 6,000,000 ms gives "100:00".
    */
   public static String getTimeAsSctringFromMs(int ms) {

      String time;
      int seconds;
      int minutes;

      //determine to how many seconds does this time equals
      seconds = ms / 1000;
      //determine to how many minutes does this time equals
      minutes = seconds / 60;
      //convert time to seconds depending on minutes,if any minutes found
      seconds -= (minutes * 60);

      String minutesStr = "";
      if (minutes == 0) {
         minutesStr = "00";
      } else if (minutes <= 9) {
         minutesStr = "0" + minutes;
      } else {
         minutesStr = minutes + "";
      }

      String secondsStr = "";
      if (seconds == 0) {
         secondsStr = "00";
      } else if (seconds <= 9) {
         secondsStr = "0" + seconds;
      } else {
         secondsStr = seconds + "";
      }

      return (minutesStr + ":" + secondsStr);

   }


   /**
    * Same mm:ss format starting from seconds, e.g. 59 gives "00:59" and 600 gives "10:00".
    */
   public static String getTimeAsSctringFromS(int time) {

      String timeStr;
      int seconds;
      int minutes;

      //the given time is already in seconds
      seconds = time;
      //determine to how many minutes does this time equals
      minutes = seconds / 60;
      //convert time to seconds depending on minutes,if any minutes found
      seconds -= (minutes * 60);

      String minutesStr = "";
      if (minutes == 0)
         minutesStr = "00";
      else if (minutes <= 9) {
         minutesStr = "0" + minutes;
      } else {
         minutesStr = minutes + "";
      }

      timeStr = minutesStr + ":";
      if (seconds == 0)
         timeStr += "00";
      else if (seconds <= 9) {
         timeStr += "0" + seconds;
      } else {
         timeStr += seconds + "";
      }

      return timeStr;

   }


}
