package net.lorralia.colorfil.util.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.artist.Artist;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.preferences.AppPreferences;

/**
 * 이 클래스는 공유용 페인팅 워터마크 이미지를 만드는 역할을 합니다.
 */
public class ShareBitmapMaker {
    /**
     * 워터마크 이미지를 만듭니다. 워터마크 이미지는 상단에 프로파일이 있고 하단에 아티스트 정보가 있으며 중간에 작품이 있습니다.
     *
     * @param painted          그림 이미지
     * @param artistProfile    프로파일 이미지
     * @param paintingId       그림 아이디
     * @param watermarkWidth   가로 길이
     * @param recyclePainted   painted가 재활용되어야 하는지 여부
     * @param recycleProfile   profile 재활용되어야 하는지 여부
     * @param artistProfileNick 상단에 표시할 닉네임. null이면 저장된 닉네임을 사용합니다.
     * @return 워터마크된 이미지.
     */
    public static Bitmap makeShareBitmap(Bitmap painted, Bitmap artistProfile, String paintingId, int watermarkWidth, boolean recyclePainted, boolean recycleProfile, String artistProfileNick) {
        Bitmap result = null;

        // A null painted yields a null result.
        if (painted != null) {
            Bitmap bottom = null; //로고를 가진 바닥.
            Bitmap top = null; //프로파일을 가진 상단.
            // An OutOfMemoryError here leaves one or both bars null. The image is then built
            // without them, and its height shrinks to match.
            try {
                bottom = createArtistBar(paintingId, watermarkWidth);
                top = createProfileBar(artistProfile, watermarkWidth, artistProfileNick, recycleProfile);
            } catch (OutOfMemoryError outOfMemoryErro) {
                outOfMemoryErro.printStackTrace();
            }

            //바닥의 높이를 구함.
            int bottomHeight = 0;
            if (bottom != null) {
                bottomHeight = bottom.getHeight();
            }
            //상단의 높이를 구함.
            int topHeight = 0;
            if (top != null) {
                topHeight = top.getHeight();
            }

            //결과 비트맵 생성.
            result = Bitmap.createBitmap(watermarkWidth, watermarkWidth + bottomHeight + topHeight, Bitmap.Config.ARGB_8888);

            //그리기.
            Canvas canvas = new Canvas(result);
            //백그라운드를 흰색으로.
            canvas.drawColor(Color.WHITE);

            //상단을 먼저.
            if (top != null) {
                canvas.drawBitmap(top, 0, 0, null);
            }
            //중심 그림을.
            canvas.drawBitmap(painted, 0, topHeight, null);

            //이제 바닥을.
            if (bottom != null) {
                // The canvas reserves watermarkWidth for the middle, but the bottom bar is placed
                // by painted's own height. These agree only when painted is watermarkWidth tall.
                // For example, width 1080, top 120 and bottom 100 give a 1300-pixel image with the
                // bottom bar at y 1200.
                canvas.drawBitmap(bottom, 0, painted.getHeight() + topHeight, null);
            }
            // 메모리 해제
            if (bottom != null) {
                bottom.recycle();
            }
            if (top != null) {
                top.recycle();
            }
            // The result holds its own pixels, so painted may be recycled once it has been drawn.
            if (recyclePainted) {
                painted.recycle();
            }

        }
        // This runs even when painted is null. In that case createProfileBar was never called, and
        // the profile is released only here.
        if (recycleProfile && artistProfile != null)
            artistProfile.recycle();
        return result;
    }

    /**
     * 페인팅 ID로 아티스트의 닉네임을 가져옵니다.
     *
     * @param paintingId 페인팅 ID
     * @return 아티스트의 닉네임.
     */
    private static String getArtistNick(String paintingId) {
        String result = null;

        PaintingItem paintingItem = new PaintingItem.Builder().build(paintingId);

        Artist artist = new Artist.ArtistBuilder().build(paintingItem.artist);
        // The result is null when no artist or nick is found.
        if (artist != null && artist.nick != null)
            result = artist.nick;

        return result;
    }

    /**
     * 페인팅에 대한 아티스트 정보 화면을 만듭니다.
     *
     * @param paintingId  페인팅 ID
     * @param artboardWidth 페인팅 가로 길이.
     * @return 아티스트 정보 화면 비트맵.
     */
    private static Bitmap createArtistBar(String paintingId, int artboardWidth) {
        String artistNick = "";
        if (paintingId != null) {
            String nick = getArtistNick(paintingId);
            artistNick = "Artist " + (nick != null ? nick : "");
        }

        Bitmap result = Bitmap.createBitmap(artboardWidth, App.getContext().getResources().getDimensionPixelSize(R.dimen.watermark_artist_height), Bitmap.Config.ARGB_8888);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The logo is decoded at half width and half height, a quarter of the pixels.
        opt.inSampleSize = 2;

        Bitmap logoImg = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.img_sidebar_logo, opt);

        //캔버스 생성.
        Canvas canvas = new Canvas(result);

        //텍스트 페인트 생성.
        Paint textPaint2 = new Paint();
        textPaint2.setTextSize(App.getContext().getResources().getDimensionPixelSize(R.dimen.watermark_artist_text_size));
        textPaint2.setAntiAlias(true);
        textPaint2.setColor(Color.parseColor("#a5a5a5"));
        Rect bound = new Rect();

        textPaint2.getTextBounds(artistNick, 0, artistNick.length(), bound);
        int textBase2Height = bound.height();
        int textMarginLeft = App.getContext().getResources().getDimensionPixelSize(R.dimen.watermark_artist_text_marign);
        // The baseline is set at the bottom of a vertically centred text box. For example, a
        // height of 100 and text height 30 give an offset of 35 and a baseline at 65.
        float textBase2Top = (result.getHeight() - textBase2Height) / 2.0F;
        //텍스트 그리기.
        canvas.drawText(artistNick, textMarginLeft, result.getHeight() - textBase2Top, textPaint2);

        //로고 이미지 그리기.
        int logoMarginRight = textMarginLeft;
        // The logo is right-aligned, using the same margin as the text on the left.
        int logoImgLeft = result.getWidth() - (logoImg.getWidth() + logoMarginRight);
        int logoHeight = logoImg.getHeight();
        float logoImgTop = (result.getHeight() - logoHeight) / 2.0F;
        // 로고 그리기.
        canvas.drawBitmap(logoImg, logoImgLeft, logoImgTop, null);

        if (logoImg != null)
            logoImg.recycle();
        return result;
    }

    /**
     * 아티스트 프로파일 화면을 만듭니다.
     *
     * @param artistProfile  아티스트 프로파일 이미지
     * @param artboardWidth 페인팅 가로 길이.
     * @param artistNick   아티스트 닉네임
     * @param recycle 이미지 재활용 여부.
     * @return 아티스트 프로파일 화면.
     */
    private static Bitmap createProfileBar(Bitmap artistProfile, int artboardWidth, String artistNick, boolean recycle) {
        Bitmap result = Bitmap.createBitmap(artboardWidth, App.getContext().getResources().getDimensionPixelSize(R.dimen.watermark_top_height), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        int profileLeft = App.getContext().getResources().getDimensionPixelSize(R.dimen.watermark_top_profile_margin);
        //아티스터 프로파일 크기.
        int artistProfileSize = App.getContext().getResources().getDimensionPixelSize(R.dimen.watermark_top_profile_size);
        //아티스트 프로파일의 Top 위치
        float profileTop = (result.getHeight() - artistProfileSize) / 2.0F;


        if (artistProfile != null) {
            // The profile is drawn unscaled. The ring and name placement assume it is
            // artistProfileSize square.
            canvas.drawBitmap(artistProfile, profileLeft, profileTop, null);
        } else {
            Paint brush = new Paint();
            brush.setAntiAlias(true);
            brush.setStyle(Paint.Style.FILL);
            brush.setColor(Color.parseColor("#c89ef5"));
            // Without a profile image, a filled circle of the same size takes its place.
            canvas.drawCircle(profileLeft + artistProfileSize / 2, profileTop + artistProfileSize / 2, artistProfileSize / 2, brush);
        }
        // Draw a custom size circle with a color.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        int artistProfileBorderSize = App.getContext().getResources().getDimensionPixelSize(R.dimen.watermark_top_profile_border_size);
        paint.setStrokeWidth(artistProfileBorderSize);//프로파일 테두리 사이즈.
        paint.setAntiAlias(true); //AntiAliasing 옵션.
        paint.setColor(Color.parseColor("#a5a5a5"));
        // A stroke is centred on its radius. Adding half the border puts the ring's inner edge on
        // the profile edge. For example, size 80 and border 4 give radius 42, so the stroke spans
        // 40 to 44.
        canvas.drawCircle(profileLeft + artistProfileSize / 2, profileTop + artistProfileSize / 2, (artistProfileSize + artistProfileBorderSize) / 2, paint);


        int nameHeight;

        int nameLeft;


        // Fall back to the saved nick, then to a fixed placeholder.
        if (artistNick == null) {
            String nickName = AppPreferences.getInstance().getNick();
            if (nickName == null)
                nickName = "NickName";
            artistNick = nickName;
        }

        Paint textPaint = new Paint();
        textPaint.setTextSize(App.getContext().getResources().getDimensionPixelSize(R.dimen.watermark_top_profile_text_size));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#212121"));
        textPaint.setTypeface(Typeface.create("sans-serif-condensed",Typeface.NORMAL));
        Rect bound = new Rect();

        textPaint.getTextBounds(artistNick, 0, artistNick.length(), bound);
        nameHeight = bound.height();

        // The name starts one margin after the profile, mirroring the margin before it.
        nameLeft = profileLeft * 2 + artistProfileSize;
        //닉네임 텍스트를 세로 가운데에 맞춤.
        float textBaseHeight = (result.getHeight() - nameHeight) / 2.0F;

        canvas.drawText(artistNick, nameLeft, result.getHeight() - textBaseHeight, textPaint);

        //bitmap recycle
        if(recycle&&artistProfile != null){
            // When recycle is true the caller must not use artistProfile afterwards.
            // makeShareBitmap recycles it again with the same flag.
            artistProfile.recycle();
        }

        return result;
    }

}
