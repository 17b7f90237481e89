package app.keystore;

/**
 * 문자열 디코딩 추상 클래스 (Decoder 계층)
 */
public abstract class StringDecoder4 {
    public abstract String decode(String encoded, char dimensionX, char dimensionY);
}
