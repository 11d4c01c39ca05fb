/*
 * Holds a reading position as a mode, an X/Y offset and a reverse flag, and converts it to and
 * from a colon-separated string. offset and enabled are static, so every instance shares them;
 * both constructors overwrite them, which means building or parsing any position also resets or
 * replaces those shared values. parse accepts a 4-field or a 6-field string, and any other field
 * count gives the defaults.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;

/**
 * Model of reading position.
 */
public final class ReadingPosition 
{
   ///////////////////////////////////////////////////////////////////////////
   // variables
   ///////////////////////////////////////////////////////////////////////////
   public static int offset = 0;

   /**
    * Static and shared like offset; every constructor overwrites it.
    */
   public static boolean enabled = false;

   public int mode = 0;

   /**
    * Updated only when mode is 2; in other modes it keeps its earlier value, which is 0 for a new
    * object.
    */
   public float offsetX = .0f;

   public  float offsetY = .0f;

   public boolean reverse = false;


   ///////////////////////////////////////////////////////////////////////////
   // constructor
   ///////////////////////////////////////////////////////////////////////////

   public ReadingPosition()
   {
      mode = 0;
      offsetX = 0;
      offsetY = 0;
      reverse = false;
      offset = 0;
      enabled = false;
   }

   /**
    * Used only by parse. offset and enabled are written to the static fields, so they replace the
    * values every instance sees.
    */
   private ReadingPosition(int mode, float ox, float oy, boolean reverse,
     int offset, boolean enabled)
   {
      this.mode = mode;
      this.reverse = reverse;
      this.offset = offset;
      this.enabled = enabled;

      // the offsets are only kept in mode 2
      if (this.mode == 2)
      {
         this.offsetX = ox;
         this.offsetY = oy;
      }
   }

   ///////////////////////////////////////////////////////////////////////////
   // method
   ///////////////////////////////////////////////////////////////////////////

   public final void setPosition(int mode, float ox, float oy, boolean reverse)
   {
      this.mode = mode;
      this.reverse = reverse;

      // the offsets are only kept in mode 2
      if (this.mode == 2)
      {
         this.offsetX = ox;
         this.offsetY = oy;
      }
   }

   /**
    * FORMAT:
    *   offsetX:offsetY:mode:reverse:offset:enabled
    */
   @Override
   public final String toString()
   {
      StringBuilder s = new StringBuilder();

      // The output follows the field order in the format above, for example offsetX 0, offsetY
      // 12.5, mode 2, reverse false, offset -3, enabled true gives "0.0:12.5:2:false:-3:true".
      s.append(offsetX);
      s.append(":");

      s.append(offsetY);
      s.append(":");

      s.append(""+mode);
      s.append(":");

      s.append(""+reverse);
      s.append(":");

      s.append(""+offset);
      s.append(":");

      s.append(""+enabled);

      return s.toString();
   }


   public static ReadingPosition parse(String s)
   {
     if (s == null || s.length() == 0)
       return new ReadingPosition();

     // split drops trailing empty fields, so "1:2:3:" has 3 fields and gets the defaults; a
     // malformed number throws NumberFormatException to the caller.
     String fields[] = s.split(":");

     ReadingPosition rp = null; 
     if (fields.length == 4)
     {
        // offsetX:offsetY:mode:reverse
        DebugLog.trace();
        // The 4-field form sets the shared offset to 0 and enabled to false. Boolean.parseBoolean
        // gives true only for "true" in any case.
        rp = new ReadingPosition(
          Integer.parseInt(fields[2].trim()),
          Float.parseFloat(fields[0].trim()),
          Float.parseFloat (fields[1].trim()),
          Boolean.parseBoolean(fields[3].trim()),
          0, false);
     }
     else
     {
        if (fields.length == 6)
        {
          // offsetX:offsetY:mode:reverse:offset:enabled
          rp = new ReadingPosition(
            Integer.parseInt(fields[2].trim()),
            Float.parseFloat(fields[0].trim()),
            Float.parseFloat(fields[1].trim()),
            Boolean.parseBoolean(fields[3].trim()),
            Integer.parseInt(fields[4].trim()),
            Boolean.parseBoolean(fields[5].trim()));
        }
        else
        {
          // unknown format: use default
          rp = new ReadingPosition();
        }
     }

     return rp;
   }

}
