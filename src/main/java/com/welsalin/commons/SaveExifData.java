/*
 * Rewrites a JPEG's EXIF block in place after capture. The constructor first rounds the given
 * rotation, then writes a copy into a sibling file ending in "tmp", then deletes the source and
 * renames the copy over it. The copy carries fresh orientation, size, make, model, software,
 * white-balance, color-space, version and optional GPS tags. Width and height live in static
 * fields so that the static getExifOrientation can swap them before writeExifMetadata turns them
 * into tags, which means every instance shares that state and the constructor must set it before
 * the write. Read, write and I/O failures are reported through FraiAgent.onError and not rethrown.
 */
package com.welsalin.commons;

import android.location.Location;
import android.net.Uri;
import android.os.Build;

import au.spnb.FraiAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public class SaveExifData
{
    /**
     * Written as the ASCII Software tag in the root directory, with its length used as the field
     * count.
     */
    private String 							TAG = "Brightfield Labs";
    /**
     * Static so getExifOrientation can swap them; each constructor call overwrites whatever the
     * previous one left.
     */
    private static int						width,  height;
    
    SaveExifData (Location mLocation, Uri fileUri, int Orient, Boolean WB, int w, int h)
    {
    	File dst;
		// The copy goes beside the original, e.g. photo.jpg becomes photo.jpgtmp, because the
		// rewriter reads the source file while streaming to the destination.
		dst = new File(fileUri.getPath() +"tmp");
		File src = new File(fileUri.getPath());
		
		width = w;
		height = h;
		
		try
		{
			writeExifMetadata(src,dst,mLocation,Orient,WB);
			// Delete and rename run only when the write returned normally; on any exception the
			// original file is left as it was and the temporary file may remain.
			src.delete();
			dst.renameTo(new File(fileUri.getPath()));
	    	
		}
		catch (ImageReadException e)
		{
			// Each failure is logged with its type, message and this class name; the constructor
			// swallows it, so callers cannot tell whether the file was updated.
			FraiAgent.onError("ImageReadException","writeExif " + e.getMessage(), "SaveExifData");
		}
		catch (ImageWriteException e)
		{
			FraiAgent.onError("ImageWriteException","writeExif " + e.getMessage(), "SaveExifData");
		}
		catch (IOException e)
		{
			FraiAgent.onError("IOException","writeExif " + e.getMessage(), "SaveExifData");
		}	
    }

    public void writeExifMetadata(File jpegImageFile, File dst, Location mLocation, int Orient, Boolean WB) throws IOException, ImageReadException,
        ImageWriteException
    {
        OutputStream os = null;
        try
        {
            TiffOutputSet outputSet = new TiffOutputSet();


            TiffOutputField rootOrientField;
            TiffOutputField wd, ht, wd2, ht2;
            TiffOutputField orientField;
            TiffOutputField model = null;
            TiffOutputField uniqueModel = null;
            TiffOutputField rootModel = null;
            TiffOutputField make = null;
            TiffOutputField rootMake = null;
            TiffOutputField software = null;
            TiffOutputField vr = null;
            TiffOutputField cs = null;
            TiffOutputField whitebalance = null;


            // Snaps the raw angle to 0, 90, 180 or 270, so the switch in getExifOrientation always
            // hits one of its cases here.
            int OrientTemp = roundOrientation(Orient);


			

				// getExifOrientation is called once, so at 0 and 90 degrees the sizes swap once. For
				// example, w=1200, h=1600 at 90 degrees writes both size pairs as 1600/1200.
				int exifOrient = getExifOrientation(OrientTemp);
				orientField = TiffOutputField.create(ExifTagConstants.EXIF_TAG_ORIENTATION, outputSet.byteOrder, new Integer(exifOrient));
				rootOrientField = TiffOutputField.create(TiffConstants.TIFF_TAG_ORIENTATION, outputSet.byteOrder, new Integer(exifOrient));
							wd2 = TiffOutputField.create(ExifTagConstants.EXIF_TAG_IMAGE_WIDTH_IFD0, outputSet.byteOrder, new Integer(width));
							ht2 = TiffOutputField.create(ExifTagConstants.EXIF_TAG_IMAGE_HEIGHT_IFD0, outputSet.byteOrder, new Integer(height));
							wd = TiffOutputField.create(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_WIDTH, outputSet.byteOrder, new Integer(width));
							ht = TiffOutputField.create(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_LENGTH, outputSet.byteOrder, new Integer(height));

							cs = TiffOutputField.create(TiffConstants.EXIF_TAG_COLOR_SPACE, outputSet.byteOrder, new Integer(1));
							// White balance is written as 1 when WB is true and 0 when it is
							// false; color space is fixed at 1.
							int wht = 0;
							if (WB)
							{
								wht = 1;
							}
							whitebalance = TiffOutputField.create(TiffConstants.EXIF_TAG_WHITE_BALANCE_1, outputSet.byteOrder, new Integer(wht));
							// Make and model are each written twice, once under the Exif tag and
							// once under the TIFF root tag, with the count taken from the string
							// length.
							make = new TiffOutputField(TiffConstants.EXIF_TAG_MAKE, TiffFieldTypeConstants.FIELD_TYPE_ASCII, Build.BRAND.length(), Build.BRAND.getBytes());
							rootMake = new TiffOutputField(TiffConstants.TIFF_TAG_MAKE, TiffFieldTypeConstants.FIELD_TYPE_ASCII, Build.BRAND.length(), Build.BRAND.getBytes());
							model = new TiffOutputField(ExifTagConstants.EXIF_TAG_MODEL,
                                    TiffFieldTypeConstants.FIELD_TYPE_ASCII, Build.MODEL.length(), Build.MODEL.getBytes());
							uniqueModel = new TiffOutputField(TiffConstants.EXIF_TAG_UNIQUE_CAMERA_MODEL, TiffFieldTypeConstants.FIELD_TYPE_ASCII, Build.MODEL.length(), Build.MODEL.getBytes());
							rootModel = new TiffOutputField(TiffConstants.TIFF_TAG_MODEL, TiffFieldTypeConstants.FIELD_TYPE_ASCII, Build.MODEL.length(), Build.MODEL.getBytes());	
							software = new TiffOutputField(TiffConstants.TIFF_TAG_SOFTWARE, TiffFieldTypeConstants.FIELD_TYPE_ASCII, TAG.length(), TAG.getBytes());
							String tmp = "0220";
				    	    // The Exif version is stored as the four raw bytes of "0220" with BYTE
				    	    // type rather than ASCII.
				    	    vr = new TiffOutputField(ExifTagConstants.EXIF_TAG_EXIF_VERSION, TiffFieldTypeConstants.FIELD_TYPE_BYTE, tmp.length(), tmp.getBytes());
							
					        final TiffOutputDirectory exifDirectory = outputSet.getOrCreateExifDirectory();
					        // The TIFF_TAG fields go into the root directory, and the EXIF_TAG fields
					        // go into the Exif sub-directory.
					        final TiffOutputDirectory rootDirectory = outputSet.getOrCreateRootDirectory();
					        
					        exifDirectory.add(wd);
					        exifDirectory.add(ht);
					        exifDirectory.add(wd2);
					        exifDirectory.add(ht2);
					        exifDirectory.add(orientField);
					        rootDirectory.add(rootOrientField);
					        exifDirectory.add(whitebalance);
					        exifDirectory.add(model);
					        exifDirectory.add(uniqueModel);
					        rootDirectory.add(rootModel);
					        exifDirectory.add(make);
					        rootDirectory.add(rootMake);		
					        rootDirectory.add(software);							        
					        exifDirectory.add(cs);
					        exifDirectory.add(vr);
							
							// GPS tags are added only when a location is supplied; setGPSInDegrees
							// takes longitude before latitude.
							if (mLocation != null)
							{
								double longitude = mLocation.getLongitude();
								double latitude = mLocation.getLatitude();
								outputSet.setGPSInDegrees(longitude, latitude);
							}

                os = new FileOutputStream(dst);
                os = new BufferedOutputStream(os);

                // Streams the source JPEG to os with its EXIF replaced by outputSet; because the
                // set started empty, no tags from the source are carried over.
                new ExifRewriter().updateExifMetadataLossy(jpegImageFile, os, outputSet);

                os.close();
                // Nulling the stream after a successful close stops the finally block from closing
                // it a second time.
                os = null;
        }
        finally
        {
        	// Reached with a live stream only after an exception; the close error is dropped so
        	// the original exception propagates.
        	if (os != null)
            {
                   try
                   {
                        os.close();
                   }
                   catch (IOException e)
                   {}
            }
        }

    }
    
	/**
	 * exif orientation
	 */

    public static final int ORIENTATION_UNDEFINED			= 0;
    /**
     * Values follow the EXIF Orientation tag codes 1 to 8; 0 is what getExifOrientation returns
     * for an angle it does not match.
     */
    public static final int ORIENTATION_NORMAL				= 1;
    public static final int ORIENTATION_FLIP_HORIZONTAL		= 2;
    public static final int ORIENTATION_ROTATE_180			= 3;
    public static final int ORIENTATION_FLIP_VERTICAL		= 4;
    public static final int ORIENTATION_TRANSPOSE			= 5;
    public static final int ORIENTATION_ROTATE_90			= 6;
    public static final int ORIENTATION_TRANSVERSE			= 7;
    public static final int ORIENTATION_ROTATE_270			= 8;

    /**
     * Maps a rounded angle to the EXIF code: 0 and 90 both give 6, 180 gives 3, 270 gives 1, and
     * any other value gives 0 with the sizes untouched. The 0 and 90 cases also swap the static
     * width and height, so a second call for the same image undoes the swap.
     */
    public static int getExifOrientation(int degree)
    {
        int returnValue = ORIENTATION_UNDEFINED;

        switch (degree)
        {
            case 0:
            {
            	returnValue = ORIENTATION_ROTATE_90;
            	int tmp = width; 
            	width = height;
            	height = tmp;
                break;
            }
            case 90:
            {
            	returnValue = ORIENTATION_ROTATE_90;
            	int tmp = width; 
            	width = height;
            	height = tmp;
        	break;
            }
            case 180:
            {
                returnValue = ORIENTATION_ROTATE_180;
                break;
            }
            case 270:
            {
                returnValue = ORIENTATION_NORMAL;
                break;
            }
            default:
            {
                break;
            }
        }

        return returnValue;
    }

    /**
     * Reduces any angle to the nearest multiple of 90 between 0 and 270, treating -1 as 0.
     */
    public static int roundOrientation(int orientationInput)
    {
        int orientation = orientationInput;
        int retVal;

        // round to nearest 90 degrees; -1 means unknown orientation
                
        if (orientation == -1)
        {
        	orientation = 0;
        }
        
        // The remainder keeps its sign, so an input of -90 stays -90, which is below 45 and rounds
        // to 0.
        orientation = orientation % 360;
        
        // The bands are half-open: 44 gives 0, 45 and 134 give 90, 135 gives 180, and 314 gives
        // 270.
        if (orientation < 45)
        {
        	retVal = 0;
        }
        
        else if (orientation < (45 + 90))
        {
        	retVal = 90;
        }
        
        else if (orientation < (45 + 180))
        {
        	retVal = 180;
        }
        
        else if (orientation < (45 + 270))
        {
        	retVal = 270;
        }
        else
        {
        	// Angles from 315 to 359 wrap to 0; for example, 350 gives 0.
        	retVal = 0;
        }

        return retVal;
    }
}
